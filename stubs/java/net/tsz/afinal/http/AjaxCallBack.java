package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's AjaxCallBack (net.tsz.afinal.http), which no public registry
 * serves: the result of a FinalHttp request, told on the main thread.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
