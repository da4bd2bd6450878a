package com.privotec.publishingsdk.core;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.Assert;

public class HttpConnector implements Connector {
	private String mDomain;
	private ConnectorStatus mStatus = ConnectorStatus.NotInitialized;
	private static final String TAG = HttpConnector.class.getSimpleName();

	/**
	 * Bytes copied so far and the server-reported body length; the percentage is derived from
	 * these.
	 */
	private int mTotal;
	private int mContentLength;

	public HttpConnector(String domain) {
		mDomain = domain;
	}
	
	/**
	 * Returns the server status code, or 500 when the URL is malformed or the request fails.
	 * The body is sent as UTF-8, and content-length is its byte count.
	 */
	public int postData(String fetchCommandPath, String fetchParams) {
		int response = HttpURLConnection.HTTP_INTERNAL_ERROR;
		HttpURLConnection connection = null;
		DataOutputStream wr = null;
		try {
			// A malformed URL lands in the MalformedURLException branch and leaves the 500 default
			// as the result.
			URL url = new URL(fetchCommandPath); 
			byte[] body = fetchParams.getBytes("UTF-8");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "application/json");
			connection.setRequestProperty("content-length", Integer.toString(body.length));
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.connect();
			
			wr = new DataOutputStream(connection.getOutputStream());
			wr.write(body);
			wr.flush();
			// The body must be fully written before getResponseCode, which completes the request
			// and reads the reply.
			wr.close();

			response = connection.getResponseCode();
		} catch (MalformedURLException e) {
			Log.e(TAG, "postData MalformedURLException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "postData IOException: " + e.getMessage());
		} finally {
			try {
				if (wr != null)
					wr.close();
			} 
			catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		
		return response;
	}

	@Override
	public boolean startDownload(String source, String destDir) {
		InputStream input = null; 
		OutputStream output = null;
		HttpURLConnection connection = null;
		String address = source;
		try {
			if (source.indexOf("http") != 0) {
				Assert.assertNotNull(mDomain);
				address = "http://" + mDomain + source;
			} 
			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "startDownload: Server returned HTTP " + connection.getResponseCode() 
						 + " "+ connection.getResponseMessage());  
				mStatus = ConnectorStatus.Failed;
				return false;
			}

			mContentLength = connection.getContentLength();
			input = connection.getInputStream();
			output = new FileOutputStream(destDir + "/" + address.substring(address.lastIndexOf('/') + 1));
			byte data[] = new byte[4096];
			int count;
			mTotal = 0;
			// Copies in 4096-byte chunks, adding each count to mTotal so progress can be computed
			// from it.
			while ((count = input.read(data)) != -1) {
				mTotal += count;
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "startDownload: " + e.getMessage());
			mStatus = ConnectorStatus.Failed;
			return false;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} 
			catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();	
		}
		// Reached only when the whole stream was copied without an exception.
		mStatus = ConnectorStatus.Ready;
		return true;
	}

	/**
	 * Returns the body decoded as UTF-8, or null on a non-200 reply or any exception; unlike the
	 * file download, it leaves mStatus unchanged.
	 */
	public String startDownload(String source){
		InputStream input = null; 
		HttpURLConnection connection = null;
		String address = source;
		StringBuilder sb = null;
		try {
			if (source.indexOf("http") != 0) {
				Assert.assertNotNull(mDomain);
				address = "http://" + mDomain + source;
			} 
			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "startDownload: Server returned HTTP " + connection.getResponseCode() 
						 + " "+ connection.getResponseMessage());  
				return null;
			}

			sb = new StringBuilder();
			input = connection.getInputStream();
			// Decoding through a reader keeps multi-byte characters intact across chunk
			// boundaries.
			InputStreamReader reader = new InputStreamReader(input, "UTF-8");
			char data[] = new char[4096];
			int count;
			mTotal = 0;
			while ((count = reader.read(data)) != -1) {
				sb.append(data, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "startDownload: " + e.getMessage());
			return null;
		} finally {
			try {
				if (input != null)
					input.close();
			} 
			catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();	
		}
		return sb  == null ? null : sb.toString();
	}
	
	@Override
	public ConnectorStatus getStatus() {
		return mStatus;
	}
	
	@Override
	public int getDownloadPercentage() {
		// A content length of 0 yields -1 instead of dividing by zero; otherwise 2048 of 4096
		// bytes gives 50. The long multiply keeps mTotal * 100 from overflowing int for bodies
		// above about 21 MB.
		return mContentLength == 0 ? -1 : (int) ((mTotal * 100L) / mContentLength);
	}	

}
