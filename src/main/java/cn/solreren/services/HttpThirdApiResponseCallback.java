/*
 * Both overloads must be implemented. CallApiService only calls the String one, so callers leave
 * the other empty.
 */
package cn.solreren.services;

/**
 * Receives the answer of a CallApiService request, on the thread that ran it.
 */
public interface HttpThirdApiResponseCallback
{
	/**
	 * data is the response body, or null when the request failed.
	 */
	void apiResponse(String apiUrl, String data);

	void apiResponse(String apiUrl, ReturnData data);
}
