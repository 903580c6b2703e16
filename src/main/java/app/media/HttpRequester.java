/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the response body as text,
 * choosing GET or POST from a numeric code. Each call builds a fresh client with a fixed mobile
 * user-agent and encodes the parameters into either the query string or a form body. A
 * successfully read body is also kept in a static field shared by all instances. Caught failures
 * are printed and give a null return.
 */
package app.media;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
    /**
     * Shared by every instance and written only after a body has been read, so a failed call
     * leaves the previous response in place.
     */
    static String lastResponse;

    // method: 2 sends a POST, 1 sends a GET
    public String sendRequest(String url, int method, List<? extends NameValuePair> params) {
        String userAgent = "Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7";
        String responseBody = null;
        try {
            HttpRequestBase httpRequest = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // The "http.useragent" parameter makes the client send this string as the User-Agent
            // header of the request.
            httpParams.setParameter("http.useragent", userAgent);
            HttpResponse httpResponse = null;
            if (method == 2) {
                httpRequest = new HttpPost(url);
                if (params != null)
                    ((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(params));
                httpResponse = httpClient.execute(httpRequest);
            } else if (method == 1) {
                if (params != null) {
                    String paramsString = URLEncodedUtils.format(params, "utf-8");
                    // The code appends "?" itself, so url is expected to carry no query yet: base
                    // "x" with a=1 and b=2 becomes "x?a=1&b=2".
                    url = url + "?" + paramsString;
                }
                httpRequest = new HttpGet(url);
                httpResponse = httpClient.execute(httpRequest);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            responseBody = EntityUtils.toString(httpEntity);
            lastResponse = responseBody;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Null when an exception was caught before the body was read.
        return responseBody;
    }
}
