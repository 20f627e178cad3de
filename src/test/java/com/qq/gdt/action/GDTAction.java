/*
 * Empty class that puts this package on the test class path.
 */
package com.qq.gdt.action;

public class GDTAction {
}
