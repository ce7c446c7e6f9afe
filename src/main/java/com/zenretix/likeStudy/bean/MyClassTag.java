/*
 * An empty class with no fields or methods.
 */
package com.zenretix.likeStudy.bean;

public class MyClassTag {
}
