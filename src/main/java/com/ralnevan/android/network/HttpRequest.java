/*
 * Holds the parts of one HTTP call (path, ordered query pairs, headers, method and body) and turns
 * them into an Apache request against a base URL passed in at send time. Callers fill the fields
 * through the setters and then call getUriRequest, which builds the URL, picks the request class
 * from the method and copies the headers on. The body is not serialized by default, so writeObject
 * and readObject store it as raw bytes plus its content type, written and read in a fixed order.
 */
package com.ralnevan.android.network;

import com.ralnevan.android.network.util.FormEntity;
import com.ralnevan.android.utils.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

/**
 * The query list and header map are returned live by their getters, so changes made through them
 * alter the request.
 */
public class HttpRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    
    /**
     * An ordered list rather than a map, so a key added twice is sent twice, in insertion order.
     */
    private ArrayList<Pair<String, String>> queryParams = new ArrayList<Pair<String, String>>();
    /**
     * ConcurrentHashMap refuses null keys and values with NullPointerException, and setHeader
     * replaces any earlier value under the same key.
     */
    private ConcurrentHashMap<String, String> requestHeaders = new ConcurrentHashMap<String, String>();
    private String requestPath = "";
    private String requestMethod;
    
    /**
     * Apache entities are not Serializable; writeObject and readObject carry this field instead.
     */
    private transient HttpEntity requestBody;
    
    public void setBody(HttpEntity body) {
        requestBody = body;
    }
    
    public HttpEntity getBody() {
        return requestBody;
    }
    
    public void setBody(FormEntity body) {
        try {
            // The encoding failure becomes an unchecked exception, so callers need no try block.
            requestBody = body.toUrlEncodedFormEntity();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException("Used an unsupported enconding type in FormEntity");
        }
    }
    
    public void setPath(String path) {
        requestPath = path;
    }
    
    public String getPath() {
        return requestPath;
    }
    
    public void addQueryParam(String key, String value) {
        queryParams.add(new Pair<String, String>(key,value));
    }
    
    public ArrayList<Pair<String, String>> getQueryParams() {
        return queryParams;
    }
    
    public void clearQueryParams() {
        queryParams.clear();
    }
    
    public void setHeader(String key, String value) {
        requestHeaders.put(key, value);
    }
    
    public ConcurrentHashMap<String, String> getHeaders() {
        return requestHeaders;
    }
    
    public void removeHeader(String key) {
        requestHeaders.remove(key);
    }
        
    public void clearHeaders() {
        requestHeaders.clear();
    }
    
    public void setMethod(String method) {
        requestMethod = method;
    }
    
    /**
     * Only the getter defaults to GET; getUriRequest reads the raw field, where null also ends up
     * in the GET branch.
     */
    public String getMethod() {
        return requestMethod == null ? GET : requestMethod;
    }
    
    public HttpUriRequest getUriRequest(String baseURL) {
        // The path is appended with no separator, so the base URL or the path must supply the
        // slash.
        StringBuffer url = new StringBuffer(baseURL);
        url.append(requestPath);
        // getHttpParams drops a trailing character and needs at least one pair, which this check
        // guarantees.
        if(queryParams != null && queryParams.size() != 0) {
            url.append("?");
            try {
                url.append(this.getHttpParams());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unsupported encoding used while encoding");
            }
        }
        
        HttpUriRequest uriRequest;
        // Methods are matched exactly, so "post" or any unknown value is sent as GET; only POST
        // and PUT carry the body, which GET and DELETE drop.
        if (POST.equals(requestMethod)) {
            uriRequest = addEntityToRequestBase(new HttpPost(url.toString()), requestBody);
        } else if (PUT.equals(requestMethod)) {
            uriRequest = addEntityToRequestBase(new HttpPut(url.toString()), requestBody);
        } else if (DELETE.equals(requestMethod)) {
            uriRequest = new HttpDelete(url.toString());
        } else {
            uriRequest = new HttpGet(url.toString());
        }
        
        if(requestHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // setHeader replaces any header of the same name already on the request, so each
                // key is sent once.
                uriRequest.setHeader(entry.getKey(), entry.getValue());
            }
        }
        
        return uriRequest;
    }
    
    /**
     * Each pair becomes "key=value&" with UTF-8 form encoding, and the last "&" is removed:
     * [("a","1"),("b","x y")] gives "a=1&b=x+y".
     */
    private String getHttpParams() throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();
        Iterator<Pair<String,String>> i = queryParams.iterator();
        while(i.hasNext()){
            Pair<String,String> entry = (Pair<String,String>) i.next();
            queryString.append(URLEncoder.encode(entry.getKey(),"UTF-8"));
            queryString.append("=");
            queryString.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
            queryString.append("&");
        }
        // On an empty list this would delete at index -1, which is why the only caller checks the
        // size first.
        queryString.deleteCharAt(queryString.length() - 1);
        return queryString.toString() ;
    }
    
    private HttpEntityEnclosingRequestBase addEntityToRequestBase(HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
        // A null body leaves the POST or PUT without an entity rather than failing.
        if (entity != null) {
            requestBase.setEntity(entity);
        }
        return requestBase;
    }
    
    /*
     * Custom serialization of the transient request body. 
     */
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (requestBody != null) {
            // The body is read out fully into memory so it can go into the stream as one byte
            // array.
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            requestBody.writeTo(byteOutput);
            out.writeObject(byteOutput.toByteArray());
            byteOutput.close();
            // An empty string stands for no content type, because writeUTF cannot take null.
            out.writeUTF(requestBody.getContentType() == null ? "" : requestBody.getContentType().getValue());
        } else {
            // A null array marks an absent body; no content type string follows it, and readObject
            // relies on that order.
            out.writeObject(null);
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads back in exactly the order writeObject wrote: the array first, then the content
        // type only if the array is non-null.
        byte[] body = (byte[]) in.readObject();
        if (body != null) {
            // The body comes back as a BasicHttpEntity over the stored bytes, with its content
            // length left unset.
            requestBody = new BasicHttpEntity();
            String contentType = in.readUTF();
            if (contentType.length() > 0) {
                ((BasicHttpEntity)requestBody).setContentType(contentType);
            }
            ByteArrayInputStream byteInput = new ByteArrayInputStream(body);
            ((BasicHttpEntity)requestBody).setContent(byteInput);
            // Closing a ByteArrayInputStream has no effect, so the entity can still read the bytes
            // afterwards.
            byteInput.close();
        }
    }
}
