// A stand-in for the app's backend, for local runs and tests: the real server cannot be had.
// It serves the calls URLServer makes over HTTP on loopback, with state kept in memory and
// loaded at start from backend-seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final HttpServer http;
	private final String base;
	private final Data data = Data.load();
	private final Map<String, Data.Doctor> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	// next id for anything created at run time
	private int seq = 9000;

	// A refused call: its message goes back with code "1".
	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private BackendServer(int port) throws IOException {
		data.files.forEach((name, b64) -> files.put(name, Base64.getDecoder().decode(b64)));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		base = "http://127.0.0.1:" + port() + "/";
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at " + server.base);
	}

	// HTTP: GET /files/{name}, GET /news/{id}, and POST /{call} with a form or multipart body.
	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/files/")) {
			body = files.get(path.substring(7));
			type = URLConnection.guessContentTypeFromName(path);
		} else if (path.startsWith("/news/")) {
			body = newsPage(path.substring(6));
			type = "text/html; charset=UTF-8";
		} else {
			byte[] in = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = new HashMap<>();
			byte[] file = null;
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				file = multipart(in, contentType, params);
			} else {
				for (String pair : new String(in, UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
					}
				}
			}
			body = dispatch(path.substring(1), params, file).getBytes(UTF_8);
		}
		if (body == null) {
			body = "not found".getBytes(UTF_8);
			type = "text/plain";
			ex.sendResponseHeaders(404, body.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// Text parts go into params; the file part's params entry holds its file name. Returns the file's bytes.
	private static byte[] multipart(byte[] in, String contentType, Map<String, String> params) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		byte[] file = null;
		for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				file = value;
				params.put(attribute(headers, "name"), fileName);
			} else {
				params.put(attribute(headers, "name"), new String(value, UTF_8));
			}
		}
		return file;
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private byte[] newsPage(String id) {
		for (Data.News n : data.news) {
			if (String.valueOf(n.id).equals(id)) {
				return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h1>"
						+ n.title + "</h1><p>" + n.body + "</p></body></html>").getBytes(UTF_8);
			}
		}
		return null;
	}

	/** Runs one call the way the HTTP handler does and returns the reply JSON. */
	public String call(String name, Map<String, String> params) {
		return dispatch(name, params, null);
	}

	private synchronized String dispatch(String name, Map<String, String> p, byte[] file) {
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			Object result = result(name, p, file);
			reply.put("code", "0");
			reply.put("message", "操作成功");
			reply.put("result", result);
		} catch (Refused e) {
			reply.put("code", "1");
			reply.put("message", e.getMessage());
			reply.put("result", map());
		} catch (NumberFormatException e) {
			reply.put("code", "1");
			reply.put("message", "参数错误");
			reply.put("result", map());
		}
		return GSON.toJson(reply);
	}

	private Object result(String name, Map<String, String> p, byte[] file) {
		switch (name) {
		case "login": return login(p);
		case "initUser": return initUser(p);
		case "checkMobile": return checkMobile(p);
		case "getValidateCode": return getValidateCode(p);
		case "register": return register(p);
		case "fastLogin": return fastLogin(p);
		case "forgetPassword": return forgetPassword(p);
		case "modifyPassword": return modifyPassword(p);
		case "modifyMobile": return modifyMobile(p);
		case "getNotice": return getNotice(p);
		case "sendFeedBack": return sendFeedBack(p);
		case "updateImage": return updateImage(p, file);
		case "modifyHeadThumb": return modifyHeadThumb(p);
		case "commitCheckInfo": return commitCheckInfo(p);
		case "getProvinceList": doctor(p); return map("provinceList", items(data.provinces));
		case "getCityList": doctor(p); return map("cityList", items(places(s(p, "province"))));
		case "getCountyList": doctor(p); return map("countyList", items(places(s(p, "province"), s(p, "city"))));
		case "getHospitalList": doctor(p); return map("hospitalList", items(places(s(p, "province"), s(p, "city"), s(p, "county"))));
		case "getDepartmentList": doctor(p); return map("departmentList", items(data.departments));
		case "getPostList": doctor(p); return map("positionList", items(data.positions));
		case "getInfoList": return getInfoList(p);
		case "perusalCount": return perusalCount(p);
		case "getInvitePatientList": return patientList(p, "pending");
		case "getPatientList": return patientList(p, "accepted");
		case "acceptPatient": return acceptPatient(p);
		case "refusePatient": return refusePatient(p);
		case "getPatientInfo": return getPatientInfo(p);
		case "getPatientBloodsugar": return getPatientBloodsugar(p);
		case "getBloodAvarage": return getBloodAvarage(p);
		case "getBloodsugarInfo": return getBloodsugarInfo(p);
		case "getPatientCourse": return getPatientCourse(p);
		case "startFollowUp": return startFollowUp(p);
		case "getFlupList": return getFlupList(p);
		case "getFlupContent": return getFlupContent(p);
		case "sendFlupMessage": return sendFlupMessage(p);
		case "stopFollowUp": return stopFollowUp(p);
		default: throw new Refused("接口不存在");
		}
	}

	// Account

	private Object login(Map<String, String> p) {
		Data.Doctor d = registered(s(p, "mobile"));
		if (!d.password.equals(s(p, "password"))) {
			throw new Refused("密码错误");
		}
		return session(d);
	}

	private Object initUser(Map<String, String> p) {
		Data.Doctor d = tokens.get(s(p, "token"));
		if (d == null || !d.mobile.equals(s(p, "mobile"))) {
			throw new Refused("登录已失效");
		}
		return loginResult(d, s(p, "token"));
	}

	private Object checkMobile(Map<String, String> p) {
		String mobile = s(p, "mobile");
		if (byMobile(mobile) != null) {
			return map("type", 1);
		}
		if (data.patients.stream().anyMatch(x -> x.mobile.equals(mobile))) {
			return map("type", 2);
		}
		throw new Refused("该手机号未注册");
	}

	private Object getValidateCode(Map<String, String> p) {
		String mobile = s(p, "mobile");
		if (mobile.isBlank()) {
			throw new Refused("请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[backend] validation code for " + mobile + ": " + code);
		return map();
	}

	private Object register(Map<String, String> p) {
		String mobile = s(p, "mobile");
		checkCode(mobile, s(p, "code"));
		if (taken(mobile)) {
			throw new Refused("手机号码已注册");
		}
		if (s(p, "password").isEmpty()) {
			throw new Refused("请输入密码");
		}
		Data.Doctor d = new Data.Doctor();
		d.id = ++seq;
		d.userId = ++seq;
		d.status = 3;
		d.mobile = mobile;
		d.password = s(p, "password");
		d.qrCode = "suizhen://doctor/" + d.id;
		d.name = d.sex = d.birthday = d.headThumb = d.summary = "";
		data.doctors.add(d);
		return map("token", newToken(d), "userId", d.userId);
	}

	private Object fastLogin(Map<String, String> p) {
		checkCode(s(p, "mobile"), s(p, "code"));
		return session(registered(s(p, "mobile")));
	}

	private Object forgetPassword(Map<String, String> p) {
		checkCode(s(p, "mobile"), s(p, "code"));
		Data.Doctor d = registered(s(p, "mobile"));
		if (s(p, "password").isEmpty()) {
			throw new Refused("请输入密码");
		}
		d.password = s(p, "password");
		return map();
	}

	private Object modifyPassword(Map<String, String> p) {
		Data.Doctor d = user(p);
		if (!d.password.equals(s(p, "oldPwd"))) {
			throw new Refused("原密码错误");
		}
		if (s(p, "newPwd").isEmpty()) {
			throw new Refused("请输入新密码");
		}
		d.password = s(p, "newPwd");
		return map();
	}

	private Object modifyMobile(Map<String, String> p) {
		Data.Doctor d = user(p);
		String mobile = s(p, "newMobile");
		if (!d.mobile.equals(s(p, "oldMobile"))) {
			throw new Refused("原手机号不正确");
		}
		checkCode(mobile, s(p, "code"));
		if (taken(mobile)) {
			throw new Refused("手机号码已注册");
		}
		d.mobile = mobile;
		return map();
	}

	private Object getNotice(Map<String, String> p) {
		user(p);
		return data.notices.stream().map(n -> map("content", n)).collect(Collectors.toList());
	}

	private Object sendFeedBack(Map<String, String> p) {
		Data.Doctor d = user(p);
		if (s(p, "content").isBlank()) {
			throw new Refused("反馈内容不能为空");
		}
		feedback.add(d.id + ": " + s(p, "content"));
		return map();
	}

	private Object updateImage(Map<String, String> p, byte[] file) {
		doctor(p);
		if (file == null) {
			throw new Refused("请选择图片");
		}
		String fileName = s(p, "file");
		String name = ++seq + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
		files.put(name, file);
		return map("thumbnail", base + "files/" + name);
	}

	private Object modifyHeadThumb(Map<String, String> p) {
		Data.Doctor d = own(p);
		if (s(p, "url").isBlank()) {
			throw new Refused("请先上传头像");
		}
		d.headThumb = s(p, "url");
		return map();
	}

	private Object commitCheckInfo(Map<String, String> p) {
		Data.Doctor d = user(p);
		if (s(p, "name").isBlank()) {
			throw new Refused("请输入姓名");
		}
		if (!s(p, "sex").equals("1") && !s(p, "sex").equals("0")) {
			throw new Refused("请选择性别");
		}
		int hospital = Integer.parseInt(s(p, "hospitalId"));
		int department = Integer.parseInt(s(p, "departmentId"));
		int position = Integer.parseInt(s(p, "postId"));
		if (data.provinces.stream().flatMap(x -> x.children.stream()).flatMap(x -> x.children.stream())
				.flatMap(x -> x.children.stream()).noneMatch(x -> x.id == hospital)) {
			throw new Refused("医院不存在");
		}
		if (data.departments.stream().noneMatch(x -> x.id == department)) {
			throw new Refused("科室不存在");
		}
		if (data.positions.stream().noneMatch(x -> x.id == position)) {
			throw new Refused("职称不存在");
		}
		d.name = s(p, "name").trim();
		d.sex = s(p, "sex");
		d.hospitalId = hospital;
		d.departmentId = department;
		d.positionId = position;
		d.summary = s(p, "summary");
		d.status = 2;
		return map();
	}

	// News

	private Object getInfoList(Map<String, String> p) {
		doctor(p);
		return map("infoList", data.news.stream()
				.map(n -> map("id", n.id, "title", n.title, "contentUrl", base + "news/" + n.id, "readCount", n.readCount))
				.collect(Collectors.toList()));
	}

	private Object perusalCount(Map<String, String> p) {
		doctor(p);
		int id = Integer.parseInt(s(p, "id"));
		Data.News news = data.news.stream().filter(n -> n.id == id).findFirst().orElseThrow(() -> new Refused("资讯不存在"));
		news.readCount++;
		return map("readCount", news.readCount);
	}

	// Patients

	private Object patientList(Map<String, String> p, String state) {
		Data.Doctor d = own(p);
		List<Object> list = new ArrayList<>();
		for (Data.Relation r : data.relations) {
			if (r.doctorId == d.id && r.state.equals(state)) {
				Data.Patient x = patient(r.patientId);
				Map<String, Object> row = map("patientId", x.id, "name", x.name, "sex", x.sex, "age", age(x), "headThumb", s(x.headThumb));
				if (state.equals("pending")) {
					row.put("relationId", r.id);
				}
				list.add(row);
			}
		}
		return map("patientList", list);
	}

	private Object acceptPatient(Map<String, String> p) {
		Data.Doctor d = own(p);
		int patientId = Integer.parseInt(s(p, "patientId"));
		Data.Relation r = data.relations.stream()
				.filter(x -> x.doctorId == d.id && x.patientId == patientId && x.state.equals("pending"))
				.findFirst().orElseThrow(() -> new Refused("没有该患者的申请"));
		r.state = "accepted";
		return map();
	}

	private Object refusePatient(Map<String, String> p) {
		Data.Doctor d = doctor(p);
		int relationId = Integer.parseInt(s(p, "relationId"));
		Data.Relation r = data.relations.stream()
				.filter(x -> x.id == relationId && x.doctorId == d.id && x.state.equals("pending"))
				.findFirst().orElseThrow(() -> new Refused("没有该患者的申请"));
		r.state = "refused";
		r.reason = s(p, "reason");
		return map();
	}

	private Object getPatientInfo(Map<String, String> p) {
		Data.Patient x = myPatient(own(p), p);
		return map("name", x.name, "headThumb", x.headThumb, "height", x.height, "weight", x.weight);
	}

	private Object getPatientBloodsugar(Map<String, String> p) {
		Data.Patient x = myPatient(own(p), p);
		List<Object> list = new ArrayList<>();
		for (Data.Day day : days(x)) {
			double mean = day.readings.stream().mapToDouble(r -> r.value).average().orElse(0);
			list.add(map("currentTime", date(day).format(DAY), "value", Math.round(mean * 10) / 10.0,
					"sport", orEmpty(day.sport), "diet", orEmpty(day.diet),
					"pressureSbp", s(day.pressureSbp), "pressureDbp", s(day.pressureDbp),
					"insulin", orEmpty(day.insulin), "drug", orEmpty(day.drug)));
		}
		return list;
	}

	private Object getBloodAvarage(Map<String, String> p) {
		Data.Patient x = myPatient(doctor(p), p);
		int days = Integer.parseInt(s(p, "days"));
		List<Data.Reading> readings = days(x).stream().filter(d -> d.offset < days)
				.flatMap(d -> d.readings.stream()).collect(Collectors.toList());
		long qualified = readings.stream().filter(BackendServer::qualified).count();
		double mean = readings.stream().mapToDouble(r -> r.value).average().orElse(0);
		return map("averageNumber", String.format(java.util.Locale.ROOT, "%.1f", mean),
				"qualifiedNumber", qualified, "unQualifiedNumber", readings.size() - qualified);
	}

	private Object getBloodsugarInfo(Map<String, String> p) {
		Data.Patient x = myPatient(own(p), p);
		int page = Integer.parseInt(s(p, "page"));
		int size = Integer.parseInt(s(p, "size"));
		int stage = Integer.parseInt(s(p, "timeStage"));
		List<Object> items = new ArrayList<>();
		for (Data.Day day : days(x)) {
			List<Object> dtos = new ArrayList<>();
			for (Data.Reading r : day.readings) {
				if (stage == -1 || r.stage == stage) {
					dtos.add(map("stage", r.stage, "value", r.value, "currentTime", date(day).format(DAY) + " " + r.time,
							"qualified", qualified(r)));
				}
			}
			if (!dtos.isEmpty()) {
				items.add(map("queryDate", date(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
						"dayOfWeek", date(day).getDayOfWeek().getValue() % 7 + 1, "bloodSugarDTOs", dtos));
			}
		}
		int from = Math.min(page * size, items.size());
		return map("items", items.subList(from, Math.min(from + size, items.size())));
	}

	private Object getPatientCourse(Map<String, String> p) {
		Data.Patient x = myPatient(own(p), p);
		List<Object> list = new ArrayList<>();
		data.courses.stream().filter(c -> c.patientId == x.id).sorted(Comparator.comparingInt(c -> c.daysAgo)).forEach(c -> {
			List<Object> details = c.details.stream()
					.map(m -> map("id", m.id, "path", base + "files/" + m.file, "type", m.type)).collect(Collectors.toList());
			list.add(map("treatTime", LocalDate.now().minusDays(c.daysAgo).format(DAY) + " " + c.time,
					"description", c.description, "medicalDetailList", details));
		});
		return map("medicalList", list);
	}

	// Follow-ups

	private Object startFollowUp(Map<String, String> p) {
		Data.Doctor d = own(p);
		Data.Followup f = new Data.Followup();
		f.id = ++seq;
		f.doctorId = d.id;
		f.patientId = myPatient(d, p).id;
		f.createTime = System.currentTimeMillis();
		f.messages = new ArrayList<>();
		data.followups.add(f);
		return map("followupId", f.id);
	}

	private Object getFlupList(Map<String, String> p) {
		Data.Doctor d = own(p);
		int status = Integer.parseInt(s(p, "status"));
		List<Object> list = new ArrayList<>();
		data.followups.stream().filter(f -> f.doctorId == d.id && f.status == status)
				.sorted(Comparator.comparingLong((Data.Followup f) -> f.createTime).reversed()).forEach(f -> {
					Data.Patient x = patient(f.patientId);
					list.add(map("followupId", f.id, "name", x.name, "age", age(x), "sex", Integer.parseInt(x.sex),
							"headThumb", s(x.headThumb), "createTime", minute(f.createTime),
							"finishTime", f.status == 1 ? minute(f.finishTime) : ""));
				});
		return map("followupList", list);
	}

	private Object getFlupContent(Map<String, String> p) {
		Data.Followup f = followup(p);
		return map("contentList", f.messages.stream()
				.map(m -> map("type", m.type, "content", m.content, "createTime", m.createTime)).collect(Collectors.toList()));
	}

	private Object sendFlupMessage(Map<String, String> p) {
		Data.Followup f = followup(p);
		if (f.status == 1) {
			throw new Refused("随访已结束");
		}
		if (s(p, "content").isBlank()) {
			throw new Refused("请输入内容");
		}
		Data.Message m = new Data.Message();
		m.type = 0;
		m.content = s(p, "content");
		m.createTime = System.currentTimeMillis();
		f.messages.add(m);
		return map();
	}

	private Object stopFollowUp(Map<String, String> p) {
		Data.Followup f = followup(p);
		if (f.status == 1) {
			throw new Refused("随访已结束");
		}
		f.status = 1;
		f.finishTime = System.currentTimeMillis();
		return map();
	}

	// Lookups and checks

	// The doctor behind the token.
	private Data.Doctor doctor(Map<String, String> p) {
		Data.Doctor d = tokens.get(s(p, "token"));
		if (d == null) {
			throw new Refused("登录已失效");
		}
		return d;
	}

	// The token's doctor, who must own the given userId.
	private Data.Doctor user(Map<String, String> p) {
		Data.Doctor d = doctor(p);
		if (!String.valueOf(d.userId).equals(s(p, "userId"))) {
			throw new Refused("用户不匹配");
		}
		return d;
	}

	// The token's doctor, who must be the given doctorId.
	private Data.Doctor own(Map<String, String> p) {
		Data.Doctor d = doctor(p);
		if (!String.valueOf(d.id).equals(s(p, "doctorId"))) {
			throw new Refused("无权访问");
		}
		return d;
	}

	// The given patientId, who must be an accepted patient of d.
	private Data.Patient myPatient(Data.Doctor d, Map<String, String> p) {
		int id = Integer.parseInt(s(p, "patientId"));
		if (data.relations.stream().noneMatch(r -> r.doctorId == d.id && r.patientId == id && r.state.equals("accepted"))) {
			throw new Refused("该患者不是您的患者");
		}
		return patient(id);
	}

	private Data.Followup followup(Map<String, String> p) {
		Data.Doctor d = own(p);
		int id = Integer.parseInt(s(p, "followupId"));
		return data.followups.stream().filter(f -> f.id == id && f.doctorId == d.id).findFirst()
				.orElseThrow(() -> new Refused("随访不存在"));
	}

	private Data.Patient patient(int id) {
		return data.patients.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refused("患者不存在"));
	}

	private Data.Doctor byMobile(String mobile) {
		return data.doctors.stream().filter(d -> d.mobile.equals(mobile)).findFirst().orElse(null);
	}

	// The doctor with that mobile, who must exist.
	private Data.Doctor registered(String mobile) {
		Data.Doctor d = byMobile(mobile);
		if (d == null) {
			throw new Refused("该手机号未注册");
		}
		return d;
	}

	private boolean taken(String mobile) {
		return byMobile(mobile) != null || data.patients.stream().anyMatch(x -> x.mobile.equals(mobile));
	}

	private void checkCode(String mobile, String code) {
		if (!code.equals(codes.get(mobile))) {
			throw new Refused("验证码错误");
		}
	}

	private Object session(Data.Doctor d) {
		return loginResult(d, newToken(d));
	}

	private String newToken(Data.Doctor d) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, d);
		return token;
	}

	private static Object loginResult(Data.Doctor d, String token) {
		return map("userId", d.userId, "token", token, "doctorId", d.id, "status", d.status,
				"doctorInfo", map("id", d.id, "name", s(d.name), "sex", s(d.sex), "qrCode", s(d.qrCode),
						"headThumb", s(d.headThumb), "birthday", s(d.birthday)));
	}

	// Children of the place reached by following names from the provinces; empty when a name is unknown.
	private List<Data.Item> places(String... names) {
		List<Data.Item> list = data.provinces;
		for (String name : names) {
			list = list.stream().filter(x -> x.name.equals(name)).findFirst().map(x -> x.children).orElse(List.of());
		}
		return list;
	}

	private static List<Object> items(List<Data.Item> list) {
		return list.stream().map(x -> map("id", x.id, "name", x.name)).collect(Collectors.toList());
	}

	// Days of a patient's records, newest first.
	private List<Data.Day> days(Data.Patient x) {
		return data.bloodDays.stream().filter(d -> d.patientId == x.id)
				.sorted(Comparator.comparingInt(d -> d.offset)).collect(Collectors.toList());
	}

	private static LocalDate date(Data.Day day) {
		return LocalDate.now().minusDays(day.offset);
	}

	// Inside the stage's range: 3.9-6.1 before meals and at bedtime, 4.4-7.8 after meals, 3.9-7.8 random.
	private static boolean qualified(Data.Reading r) {
		double low = r.stage == 1 || r.stage == 3 || r.stage == 5 ? 4.4 : 3.9;
		double high = r.stage == 0 || r.stage == 2 || r.stage == 4 || r.stage == 6 ? 6.1 : 7.8;
		return r.value >= low && r.value <= high;
	}

	private static int age(Data.Patient x) {
		return Period.between(LocalDate.parse(x.birthday), LocalDate.now()).getYears();
	}

	private static String minute(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(MINUTE);
	}

	private static List<?> orEmpty(List<?> list) {
		return list == null ? List.of() : list;
	}

	private static String s(String value) {
		return value == null ? "" : value;
	}

	private static String s(Map<String, String> p, String key) {
		return s(p.get(key));
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}
}
