/*
 * Adds an integer progress callback to the HTTP response callbacks for uploads.
 */
package jp.co.brarara.livytalkforoffice.core.http.listener;

public interface OnHttpUploadResponseHandler extends OnHttpResponseHandler {
	void onProgressUpdate(int progress);
}
