package com.android.downloadimage;

import com.android.objects.MyQueue;

public interface AsyncListener {
	void responcedata(Boolean isSuccess, MyQueue queue);
}
