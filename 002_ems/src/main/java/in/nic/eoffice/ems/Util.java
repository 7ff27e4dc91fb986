package in.nic.eoffice.ems;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

public class Util {

	private static Logger logger = LogManager.getLogger(Util.class);
	/**
	 * SimpleDateFormat is not thread-safe; this shared instance is only fine while one thread
	 * parses.
	 */
	public static final SimpleDateFormat smsDateFormatter = new SimpleDateFormat("yyyy/MM/dd/HH/mm");

	/**
	 * Single shared connection reused by every call until closeConnection; if it fails to open it
	 * stays null and the next call tries again.
	 */
	private static Connection con = null;

	public static Connection getConnection() {
		logger.info("Attempting to create db connection.");
		if (con == null) {
			try {
				Class.forName("org.postgresql.Driver");
				con = DriverManager.getConnection(System.getProperty("ems.db.url", "jdbc:postgresql://dbserver:5432/GIMS_LIVE"), "eoffice", "DB_PASSWORD");
			} catch (Exception e) {
				logger.info("Error while creating DB Connection.", e);
				e.printStackTrace();
			}
		}
		return con;
	}
	
	public static void closeConnection() {
		if(con!=null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The next getConnection opens a new one.
			con = null;
		}
	}

	public static String convertStringToQueryParam(String input, String[] values) {
		Map<String, String> map = new LinkedHashMap<>();

		// Replace [#var] placeholders in order
		String rawQueryParam = input;
		int index = 0;
		// Extra values past the last [#var] are ignored, and missing ones leave the literal
		// [#var]. Each value is quoted, so a $ or \ in it is kept as it is.
		while (rawQueryParam.contains("[#var]") && index < values.length) {
			rawQueryParam = rawQueryParam.replaceFirst("\\[#var\\]", Matcher.quoteReplacement(values[index]));
			index++;
		}

		// Parse the query parameters
		String[] pairs = rawQueryParam.split(";");

		for (String pair : pairs) {
			// The limit of 2 keeps any colon inside a value, e.g. "message:Time: 10:30" gives key
			// message and value "Time: 10:30".
			String[] keyValue = pair.split(":", 2); // Split by first colon only
			if (keyValue.length == 2) {
				// "**" only marks a placeholder key in the template and is removed from the sent
				// name. A repeated key keeps its first position but takes the last value.
				String key = keyValue[0].trim().replace("**", "");
				String value = keyValue[1].trim();
				map.put(key, value); // Add to map (preserves order)
			}
		}

		// Encode values and rebuild the query parameter string
		StringBuilder encodedQuery = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (encodedQuery.length() > 0) {
				encodedQuery.append("&");
			}
			encodedQuery.append(entry.getKey());
			encodedQuery.append("=");

			// Encode the value
			encodedQuery.append(UriUtils.encode(entry.getValue(), StandardCharsets.UTF_8));
		}

		return encodedQuery.toString(); // Return the processed and encoded query parameters
	}

	/**
	 * Returns {status code, body}, or null on any failure, including timeouts of 5 s to connect or
	 * 10 s to read.
	 */
	public static Object[] sendRequest(String gatewayUrl, String data, String requestMethod) {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		requestFactory.setConnectTimeout(5000);
		requestFactory.setReadTimeout(10000);

		RestTemplate restTemplate = new RestTemplate(requestFactory);

		logger.debug("Submitting {} request to {}", requestMethod.toUpperCase(), gatewayUrl);

		Object[] responseData = new Object[2];

		HttpMethod httpMethod = requestMethod.equalsIgnoreCase("post") ? HttpMethod.POST : HttpMethod.GET;

		try {
			// Used only for logging; the real URI comes from the builder, which avoids the double
			// "?" because both gateway URLs already end in one.
			String requestUrl = gatewayUrl + "?" + data;
			logger.debug("Request URL: {}", requestUrl);

			// Prepare headers
			HttpHeaders headers = new HttpHeaders();
			headers.set("Accept", "application/json");
			headers.set("Content-Type", "text/plain; charset=utf-8");

			// Create URI from the already encoded query
			URI uri = UriComponentsBuilder
					.fromHttpUrl(gatewayUrl)
					.query(data)
					.build(true) // 'true' marks the components as already encoded
					.toUri();

			HttpEntity<String> entity;
			if (httpMethod == HttpMethod.POST) {
				// For POST requests, send the data in the body
				entity = new HttpEntity<>(data, headers);
			} else {
				// For GET requests, just send headers
				entity = new HttpEntity<>(headers);
			}

			ResponseEntity<String> response = restTemplate.exchange(uri, httpMethod, entity, String.class);

			// Capture HTTP status code
			int status = response.getStatusCode().value();
			logger.debug("Response Status: {}", status);

			// Handle HTTP redirects (301, 302, 303)
			if (status == 301 || status == 302 || status == 303) {
				String newUrl = response.getHeaders().getLocation().toString();
				logger.debug("Redirected to: {}", newUrl);
				// Once a redirection is found, we resend the request to the new location
				URI redirectUri = new URI(newUrl);
				response = restTemplate.exchange(redirectUri, httpMethod, entity, String.class);
				status = response.getStatusCode().value();
			}

			// Capture response body and status code
			responseData[0] = response.getStatusCode().value();
			responseData[1] = response.getBody();

			return responseData;

		} catch (Exception e) {
			logger.info("Error while sending SMS to gateway.", e);
			return null;
		}
	}

	public static SmsResponse parseResponse(String respStr, int httpStatus) {
		SmsResponse respData = new SmsResponse();
		if (respStr != null && !respStr.equalsIgnoreCase("null") && respStr.length() > 1) {
			String[] parts = respStr.split("&");

			// Expects at least three &-separated parts, for example "Request ID=123~code=API000 &
			// msg: ok & Time = 2024/01/01/10/30". A shorter reply throws out of this method.
			String requestId = parts[0].split("Request ID=")[1].split("~")[0].trim();
			String code = parts[0].contains("code")? parts[0].split("~code=")[1].trim() : parts[0].split("~")[1].trim();
			String errorMsg = parts[1].contains(":")? parts[1].split(":")[1].trim() : "";
			String time = parts[2].split("Time =")[1].trim();

			respData.setStatus(respStr.contains("API000"));
			
			try {
				respData.setResponseTime(smsDateFormatter.parse(time));
			} catch (ParseException e) {
				logger.debug("Unable to parse gateway response.", e);
				// An unparseable time falls back to the current time rather than failing the row.
				respData.setResponseTime(new Date());
			}
			respData.setGatewayResp(respStr);
			respData.setHttpStatus(httpStatus);

			// A one-character id is treated as absent and requestId stays null.
			if (requestId.trim().length() > 1) {
				respData.setRequestId(requestId);
			}
		}else {
			respData.setStatus(false);
			respData.setResponseTime(new Date());
			respData.setGatewayResp(null);
			respData.setHttpStatus(httpStatus);
		}

		return respData;
	}

}
