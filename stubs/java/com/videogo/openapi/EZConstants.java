package com.videogo.openapi;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_BALANCED, VIDEO_LEVEL_HD
    }
}
