/*
 * Accepts a multipart POST, collecting form fields into a name-to-values map. Each zip or jar file
 * part is read fully into memory, because fields needed to handle a file may arrive after it. Once
 * the stream is consumed, each buffered file goes either to plugin installation or to archive
 * restore, depending on the command field. The reply is a JSON object with code 200 and the last
 * handler's message, 501 for an UploadException, or 500 with the stack trace.
 */
package app.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public class FileUploadServlet extends BaseServlet {
	private static final long serialVersionUID = 6098745782027999297L;

	/**
	 * Per-file limit of 1 * 1024 * 1024 = 1048576 bytes, enforced by the upload parser.
	 */
	private final static long MAX_UPLOAD_SIZE = 1 * 1024 * 1024;

	/**
	 * The pipe delimiters make lookups match whole extensions only. For example, "a.ZIP" is looked
	 * up as "|zip|" and accepted, while "a.gz" is not.
	 */
	private final static String ARCHIVE_EXTENSIONS = "|zip|jar|";

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain");
		// The HTTP status stays 200 even on failure; callers read the outcome from the JSON code
		// field.
		response.setStatus(HttpServletResponse.SC_OK);

		ServletFileUpload upload = new ServletFileUpload();
		upload.setFileSizeMax(MAX_UPLOAD_SIZE);
		upload.setHeaderEncoding("UTF-8");
		Map<String, String[]> parameterMap = new HashMap<String, String[]>();

		// 缓存上传文件信息，再循环处理
		List<UploadEntry> itemList = new ArrayList<UploadEntry>();
		Map<String, Object> messages = new HashMap<String, Object>(2);
		String message = "";
		try {
			FileItemIterator iter = upload.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				InputStream stream = item.openStream();
				if (item.isFormField()) {
					String key = item.getFieldName();
					String value = Streams.asString(stream, "UTF-8");
					// A repeated field name grows its array by one, keeping values in arrival
					// order.
					if (parameterMap.containsKey(key)) {
						String[] t = parameterMap.get(key);
						int length = t.length;
						t = Arrays.copyOf(t, length + 1);
						t[length] = value;
						parameterMap.put(key, t);
					} else {
						parameterMap.put(key, new String[] { value });
					}
				} else {
					String fileName = FileNameUtil.sanitize(item.getName());
					// Parts with other extensions are skipped without any message. A name with no
					// dot uses the whole name as its extension, since lastIndexOf returns -1.
					if (ARCHIVE_EXTENSIONS.indexOf("|" + fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() + "|") != -1) {
						UploadEntry entry = new UploadEntry();
						entry.fileItem = item;
						entry.content = StreamUtil.readAllBytes(stream);
						itemList.add(entry);
					}
				}
			}

			// Each file overwrites message, so only the last file's result is reported.
			for (UploadEntry item : itemList) {
				message = handleUpload(request.getSession().getServletContext(), item.fileItem, item.content,
						parameterMap);
			}

			messages.put("code", "200");
			messages.put("message", message);
		} catch (UploadException e) {
			messages.put("code", "501");
			messages.put("message", e.getMessage());
		} catch (Exception e) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(out, true));
			String trace = out.toString();
			messages.put("code", "500");
			messages.put("message", trace);
		}
		response.getWriter().write(JsonUtil.toJson(messages));
		response.getWriter().close();
	}

	private String handleUpload(ServletContext context, FileItemStream item, byte[] content, Map<String, String[]> param) {
		String[] command = param.get("command");
		if (command != null && command.length > 0 && "plugin".equals(command[0])) {
			// Plugin installs need the name and type fields, whose first values are passed on as
			// author and name.
			String author = param.get("name")[0];
			String name = param.get("type")[0];
			String[] platforms = param.get("platform");

			PluginDeployer.getInstance().installPlugin(context, "", item.getName(), content, false, author, name, platforms, null, 100);

			return Messages.getMessage("file.upload.plugin.success");
		} else {
			String[] siteIds = param.get("siteId");
			Long siteId = null;
			// An empty or literal "null" siteId counts as absent and leaves siteId null.
			if (siteIds != null && siteIds.length > 0 && !"".equals(siteIds[0]) && !"null".equals(siteIds[0])) {
				siteId = Long.parseLong(siteIds[0]);
			}
			return PluginDeployer.getArchiveDeployer().restoreUpload(item.getName(), content, siteId);
		}
	}

	private static class UploadEntry {
		public FileItemStream fileItem;
		public byte[] content;
	}
}
