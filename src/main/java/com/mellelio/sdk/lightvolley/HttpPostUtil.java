/*
 * Produces the pieces of a multipart body as separate byte arrays, which the caller concatenates
 * in order, and the Content-Type header that names the same fixed boundary. Inside each group,
 * parts follow the map's iteration order.
 */
package com.mellelio.sdk.lightvolley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds multipart/form-data bodies. Every part and the request header share one boundary, so a
 * body is its string params, then its file params, then getParamEnd().
 */
public class HttpPostUtil {
	private static final String BOUNDARY = "----LightVolleyFormBoundary";
	private static final String LINE_END = "\r\n";

	public static Map<String, String> getMultiPartFormtRequestProperties() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return headers;
	}

	public static byte[] getStringParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For name a and value 1 the part is the boundary line, CRLF, Content-Disposition:
			// form-data; name="a", two CRLFs, 1, CRLF. Names and values are written unescaped.
			sb.append(partHead(entry.getKey())).append(LINE_END).append(LINE_END)
					.append(entry.getValue()).append(LINE_END);
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A file that cannot be read adds no part.
	 */
	public static byte[] getFileParams(Map<String, File> files) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, File> entry : files.entrySet()) {
			try {
				// The whole file is read before anything is written, so a read failure leaves no
				// half-written part in the output.
				byte[] content = Files.readAllBytes(entry.getValue().toPath());
				String head = partHead(entry.getKey()) + "; filename=\"" + entry.getValue().getName() + "\""
						+ LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
				out.write(head.getBytes(StandardCharsets.UTF_8));
				out.write(content);
				out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	public static byte[] getParamEnd() {
		// The closing delimiter is the boundary followed by two dashes, and it must come after
		// every part.
		return ("--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8);
	}

	private static String partHead(String name) {
		return "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + name + "\"";
	}
}
