/*
 * Models an HTTP response as a URLConnection that never opens a connection; callers record status
 * code, content type, content length and headers, and the overridden getters return those stored
 * values instead of reading from a network. Status code and content length start at 0, content
 * type at null.
 */
package fm;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class WebSocketMockResponse extends URLConnection
{
    private HashMap<String, String> headers = new HashMap<String, String>();
    
    private String contentType;
    
    private int contentLength = 0;
    
    private int statusCode = 0;
    
    public WebSocketMockResponse()
    {
        this(null);
    }

    protected WebSocketMockResponse(URL url)
    {
        super(url);
    }

    @Override
    public void connect()
    {
    }
    
    public void setResponseUri(URI responseUri)
    {
        try
        {
            this.url = responseUri.toURL();
        }
        
        catch (Exception exp)
        {
        }
    }
    
    public HashMap<String, String> getHeaders()
    {
        return this.headers;
    }
    
    public void setContentLength(long length)
    {
        // The long length is narrowed to int, so values beyond int range wrap, for example
        // 4294967297 becomes 1.
        this.contentLength = new Long(length).intValue();
        
    }
    
    @Override
    public int getContentLength()
    {
        return this.contentLength;
    }
    
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
    
    public int getStatusCode()
    {
        return this.statusCode;
    }
    
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }
    
    @Override
    public String getContentType()
    {
        return this.contentType;
    }
}
