/*
 * Empty base class with no fields or methods, so subclasses inherit nothing from it.
 */
package com.obvadex.zhuanqian.model;

public class BaseModel {
}
