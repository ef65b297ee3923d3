package com.rennodor.library.listener;

/**
 * Receives what a GetData call produced.
 */
public interface Result {
	void doLoad(String response);
}
