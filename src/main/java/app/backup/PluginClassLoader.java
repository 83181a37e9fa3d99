/*
 * Extends a URL class loader with plugin jars and adds each jar file name at most once.
 * loadPlugins chooses the source from the base. For an http or https base, each jar is downloaded
 * into the crawler's resource cache and then added through a URL built from the crawler host and
 * path under file/plugin/. For a plugin/ base, each jar is resolved against the registry base URL
 * and added directly. An IOException for one jar is logged, and the loop goes on to the next jar.
 */
package app.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class PluginClassLoader extends URLClassLoader {
	private Set<String> loadedNames = new HashSet<String>();
	
	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
	
	@Override
	public void addURL(URL url) {
		String fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
		if(!loadedNames.contains(fileName)) {
			loadedNames.add(fileName);
			super.addURL(url);
		}
	}
	
	public void addURLs(List<URL> urls) {
		for(URL url : urls)
			addURL(url);
	}
	
	public void loadPlugins(CrawlerContext crawlerContext, String searchBase, String searchUrl, String[] plugJars) {
		AppLogger.log(searchBase);
		AppLogger.log(searchUrl);
		AppLogger.log(Arrays.toString(plugJars));
		if(searchBase.startsWith("http://") || searchBase.startsWith("https://")) {
			String baseUrl = searchBase.substring(0, searchBase.indexOf("plugin/") - 1);
			
			if(plugJars != null)
				for(String plugJar : plugJars) {
					AppLogger.log(plugJar);
					cachePlugin(crawlerContext, baseUrl + plugJar);
				}
		} else if(searchBase.startsWith("plugin/")) {
			if(plugJars != null)
				for(String plugJar : plugJars) {
					AppLogger.log(plugJar);
					loadPlugin(crawlerContext, plugJar);
				}
		}
	}
	
	public void loadPlugin(CrawlerContext crawlerContext, String plugJar) {
		try {
			String baseUrl = crawlerContext.getRegistry().getBaseUrl();
			plugJar = baseUrl + plugJar;
			addURL(URI.create(plugJar).toURL());
		} catch(IOException ioexception) {
			ErrorLogger.logError(plugJar, ioexception);
		}
	}
	
	public void cachePlugin(CrawlerContext crawlerContext, String pluginUrl) {
		try {
			URL url = new URL(pluginUrl);
			ResourceCache crawlerCache = crawlerContext.getCache();
			String fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
			String cachePath = "/plugin/" + fileName;
			// Downloads only while /plugin/<name> is absent from the cache; the loader gets the
			// file/plugin/ URL either way.
			if(!crawlerCache.contains(cachePath)) {
				byte content[] = fetchBytes(crawlerContext.getProxy(), url);
				crawlerCache.put(ResourceKeys.getKey(), ResourceKeys.getKey(), cachePath, content);
			}
			
			String fileUrl = crawlerContext.getHost() + crawlerContext.getPath() +
					"/" + "file/" + "plugin/" + fileName;
			
			addURL(new URL(fileUrl));
		} catch(IOException ioexception) {
			ErrorLogger.logError(pluginUrl, ioexception);
		}
	}
	
	private static final byte[] fetchBytes(Proxy proxy, URL url) throws IOException {
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		byte content[] = null;
		
		try {
			httpURLConnection = (HttpURLConnection)url.openConnection(proxy);
			inputStream = httpURLConnection.getInputStream();
			String contentEncoding = httpURLConnection.getContentEncoding();
			// Wraps the stream for gzip decoding when the Content-Encoding header contains gzip.
			if((contentEncoding != null) && (contentEncoding.indexOf("gzip") != -1))
				inputStream = new GZIPInputStream(inputStream);
			
			content = readAll(inputStream);
		} catch(Exception exception) {
			AppLogger.warn(exception.getMessage());
			throw exception;
		} finally {
			if(inputStream != null)
				inputStream.close();
			
			if(httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		
		return content;
	}
	
	private static final byte[] readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		int bufferSize = 1024;
		byte buffer[] = new byte[bufferSize];
		
		int read;
		// Copies in 1024-byte chunks until read returns -1; bufferSize never changes, so its test
		// always holds.
		for(; (bufferSize > 0) && ((read = inputStream.read(buffer, 0, bufferSize)) != -1); byteArrayOutputStream.write(buffer, 0, read));
		byteArrayOutputStream.flush();
		
		return byteArrayOutputStream.toByteArray();
	}
	
}
