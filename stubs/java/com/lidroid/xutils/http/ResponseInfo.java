// Stand-in for xUtils' ResponseInfo: carries the reply body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
