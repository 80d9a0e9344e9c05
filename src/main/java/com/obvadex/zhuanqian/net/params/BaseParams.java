/*
 * A String-to-String map that keeps insertion order and can be serialized.
 */
package com.obvadex.zhuanqian.net.params;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class BaseParams extends LinkedHashMap<String,String> implements Serializable{
}
