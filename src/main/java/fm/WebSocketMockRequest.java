/*
 * Models an HTTP request as a URLConnection that never opens a connection; callers set the target
 * URI and method and fill the header map, which getHeaders hands back directly.
 */
package fm;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class WebSocketMockRequest extends URLConnection
{
    private HashMap<String, String> headers = new HashMap<String, String>();
    
    private String method;
    
    public WebSocketMockRequest()
    {
        this(null);
    }

    protected WebSocketMockRequest(URL url)
    {
        super(url);
    }

    @Override
    public void connect()
    {
    }
    
    public void setRequestUri(URI requestUri)
    {
        try
        {
            // If the URI cannot become a URL, the exception is dropped and the earlier url stays,
            // null after the no-argument constructor.
            this.url = requestUri.toURL();
        }
        
        catch (Exception exp)
        {
        }
    }
    
    public HashMap<String, String> getHeaders()
    {
        return this.headers;
    }
    
    public void setMethod(String method)
    {
        this.method = method;
    }
    
    public String getMethod()
    {
        return this.method;
    }
}
