// Part of the stand-in for the app's backend: its in-memory state, loaded from backend-seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class Data {
	List<Doctor> doctors;
	List<Patient> patients;
	List<Relation> relations;
	List<Day> bloodDays;
	List<Course> courses;
	List<Followup> followups;
	List<News> news;
	List<String> notices;
	List<Item> provinces;
	List<Item> departments;
	List<Item> positions;
	// file name -> base64 bytes
	Map<String, String> files;

	static class Doctor {
		int id, userId, status, hospitalId, departmentId, positionId;
		String mobile, password, name, sex, qrCode, birthday, headThumb, summary;
	}

	static class Patient {
		int id;
		String mobile, name, sex, birthday, height, weight, headThumb;
	}

	// state: pending, accepted or refused
	static class Relation {
		int id, doctorId, patientId;
		String state, reason;
	}

	// One day of a patient's records; offset 0 is today, 1 yesterday.
	static class Day {
		int patientId, offset;
		List<Reading> readings;
		List<Map<String, String>> sport, diet, insulin, drug;
		String pressureSbp, pressureDbp;
	}

	static class Reading {
		int stage;
		double value;
		String time;
	}

	static class Course {
		int patientId, daysAgo;
		String time, description;
		List<Detail> details;
	}

	static class Detail {
		int id, type;
		String file;
	}

	// status 0 in progress, 1 finished; times in epoch ms, filled from the seed's minute offsets
	static class Followup {
		int id, doctorId, patientId, status, createdMinutesAgo, finishedMinutesAgo;
		long createTime, finishTime;
		List<Message> messages;
	}

	// type 0 doctor, 1 patient
	static class Message {
		int type, minutesAgo;
		String content;
		long createTime;
	}

	static class News {
		int id, readCount;
		String title, body;
	}

	// A place, department or position; places nest provinces -> cities -> counties -> hospitals.
	static class Item {
		int id;
		String name;
		@SerializedName(value = "cities", alternate = {"counties", "hospitals"})
		List<Item> children;
	}

	static Data load() {
		try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
			Data data = new Gson().fromJson(in, Data.class);
			long now = System.currentTimeMillis();
			for (Followup f : data.followups) {
				f.createTime = now - f.createdMinutesAgo * 60000L;
				f.finishTime = f.status == 1 ? now - f.finishedMinutesAgo * 60000L : 0;
				for (Message m : f.messages) {
					m.createTime = now - m.minutesAgo * 60000L;
				}
			}
			return data;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
