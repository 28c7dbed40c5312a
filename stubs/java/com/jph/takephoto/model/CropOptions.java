package com.jph.takephoto.model;

// SKELETON: stand-in for TakePhoto, to be completed
public class CropOptions {
    public static class Builder {
        public Builder setAspectX(int aspectX) {
            return this;
        }

        public Builder setAspectY(int aspectY) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
