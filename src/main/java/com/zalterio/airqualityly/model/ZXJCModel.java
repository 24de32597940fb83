/*
 * Holds one site record as eleven String fields that Gson can map (all @Expose) and that Java
 * serialization can store. Serialization is custom: writeObject emits the fields with writeUTF in
 * a fixed order, and readObject reads them back in that same order, so both lists must change
 * together. Because nulls are written as empty strings, a round trip turns every null field into
 * "" and a reader cannot tell the two apart afterwards.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ZXJCModel implements Serializable {
	/**
	 * The value is fixed, so Java serialization accepts streams from any build of this class;
	 * since the payload is a bare writeUTF sequence, reordering fields in only one of the two
	 * methods would load values into the wrong fields.
	 */
	private static final long serialVersionUID = 1l;

	@Expose
	public String C0007_longitude;
	@Expose
	public String C0007_latitude;
	@Expose
	public String C0007_SUBSTATION_ID;
	@Expose
	public String C0007_PNAME;
	@Expose
	public String C0037_AREA_NAME;
	@Expose
	public String C0037_AREA_CODE;

	@Expose
	public String C0003_STCODE;
	@Expose
	public String C0003_STNAME;
	@Expose
	public String C0070_address;
	@Expose
	public String C0070_enterprise_name;

	@Expose
	public String LEVEL;

	/**
	 * Leaves every field null; Gson uses a no-argument constructor when one exists, while Java
	 * deserialization does not run it because readObject sets all fields itself.
	 */
	public ZXJCModel() {

	}

	public ZXJCModel(String C0007_longitude, String C0007_latitude, String C0007_SUBSTATION_ID, String C0007_PNAME,
			String C0037_AREA_NAME, String C0037_AREA_CODE, String C0003_STCODE, String C0003_STNAME,
			String C0070_address, String C0070_enterprise_name, String LEVEL) {
		super();
		this.C0007_longitude = C0007_longitude;
		this.C0007_latitude = C0007_latitude;
		this.C0007_SUBSTATION_ID = C0007_SUBSTATION_ID;
		this.C0007_PNAME = C0007_PNAME;
		this.C0037_AREA_NAME = C0037_AREA_NAME;
		this.C0037_AREA_CODE = C0037_AREA_CODE;
		this.C0003_STCODE = C0003_STCODE;
		this.C0003_STNAME = C0003_STNAME;
		this.C0070_address = C0070_address;
		this.C0070_enterprise_name = C0070_enterprise_name;
		this.LEVEL = LEVEL;
	}

	/**
	 * 自定义序列化
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {

		// writeUTF throws NullPointerException on a null field, so null fields are written as
		// empty strings. Each string is also limited to 65535 encoded bytes.
		s.writeUTF(orEmpty(C0007_longitude));
		s.writeUTF(orEmpty(C0007_latitude));
		s.writeUTF(orEmpty(C0007_SUBSTATION_ID));
		s.writeUTF(orEmpty(C0007_PNAME));
		s.writeUTF(orEmpty(C0037_AREA_NAME));
		s.writeUTF(orEmpty(C0037_AREA_CODE));
		s.writeUTF(orEmpty(C0003_STCODE));
		s.writeUTF(orEmpty(C0003_STNAME));
		s.writeUTF(orEmpty(C0070_address));
		s.writeUTF(orEmpty(C0070_enterprise_name));
		s.writeUTF(orEmpty(LEVEL));

	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 自定义反序列化
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

		// Reads in exactly the order writeObject wrote; readUTF throws EOFException if the stream
		// ends before all eleven strings.
		this.C0007_longitude = s.readUTF();
		this.C0007_latitude = s.readUTF();
		this.C0007_SUBSTATION_ID = s.readUTF();
		this.C0007_PNAME = s.readUTF();
		this.C0037_AREA_NAME = s.readUTF();
		this.C0037_AREA_CODE = s.readUTF();
		this.C0003_STCODE = s.readUTF();
		this.C0003_STNAME = s.readUTF();
		this.C0070_address = s.readUTF();
		this.C0070_enterprise_name = s.readUTF();
		this.LEVEL = s.readUTF();

	}

}
