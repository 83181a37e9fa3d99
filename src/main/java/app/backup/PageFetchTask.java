/*
 * Runnable fetch job that joins a base URL with a request path and hands the full URL, the request
 * headers, the body and the encoding to the subclass's process method. After a successful process
 * call it drops its references to the body, request and base URL.
 */
package app.backup;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PageFetchTask implements Serializable, Runnable{
    private static final Log log = LogFactory.getLog(PageFetchTask.class);
    private static final long serialVersionUID = 4984284290239092215L;
    private FetchRequest request;
    private byte[] body;
    private String encoding;
    private String baseUrl;
    
    public PageFetchTask(String baseUrl, FetchRequest request){
    	this.baseUrl = baseUrl;
        this.request = request;
    }
    
    public PageFetchTask(String baseUrl, FetchRequest request, byte[] body){
    	this.baseUrl = baseUrl;
        this.request = request;
        this.body = body;
    }
    
    public PageFetchTask(String baseUrl, FetchRequest request, byte[] body, String encoding){
    	this.baseUrl = baseUrl;
        this.request = request;
        this.body = body;
        this.encoding = encoding;
    }
    
    @Override
    public void run(){
    	try{
	        
	    	String URL_SEPARATOR = "/";
			
			String url;
			if(this.request.getPath().startsWith(URL_SEPARATOR) && baseUrl.endsWith(URL_SEPARATOR))
				url = baseUrl + this.request.getPath().substring(1); // eliminate duplicated "/"
			else
				url = baseUrl + this.request.getPath();
			this.process(url, this.request.getHeaders(), this.body, this.encoding);
	        
    		// Fields are cleared only after a successful run. An exception skips this step and is
    		// only logged.
    		body = null;
        	request = null;
        	baseUrl = null;
    	}catch(Exception e){
    		log.error(e);
    	}
    }
    
    protected abstract void process(String url, Map<String, String> requestHeaders, byte[] body, String encoding);
	/**
	 * Returns null once run has completed successfully.
	 */
	public byte[] getBody() {
		return body;
	}
}
