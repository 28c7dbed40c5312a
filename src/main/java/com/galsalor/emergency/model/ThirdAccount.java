/*
 * Empty class with no fields or methods; its instances hold no state.
 */
package com.galsalor.emergency.model;

public class ThirdAccount {
}
