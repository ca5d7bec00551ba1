/*
 * Declares an empty class with no fields or methods.
 */
package com.quanetra.douyinapi.bean;

public class InfoResponseBean {
}
