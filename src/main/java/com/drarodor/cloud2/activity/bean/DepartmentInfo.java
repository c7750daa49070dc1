/*
 * Describes a department and keeps one shared instance per id in a static map. getInstance returns
 * the cached object for an id, or creates, stores and returns a new one, so later setters on it
 * are seen by every holder of that id. compareTo orders departments by name.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DepartmentInfo implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to each newly created instance inside the synchronized getInstance. It only acts as a
	 * temporary there, so it can change on every cache miss.
	 */
	private static DepartmentInfo item = null;
	/**
	 * KEY记录id
	 */
	private static Map<Integer, DepartmentInfo> map = new HashMap<Integer, DepartmentInfo>();

	/**
	 * 名称
	 */
	private String deptName;

	private String deptHisCode;

	private String jpin;

	private String qpin;
	/**
	 * 记录ID
	 */
	private Integer id;
	/**
	 * 科室标准编码
	 */
	private String deptStandardCode;
	/**
	 * 科室上级科室标准编码
	 */
	private String deptParent;
	/**
	 * 科室状态
	 */
	private Integer deptState;

	/**
	 * 按id返回缓存的实例，不存在时新建并缓存
	 */
	public static synchronized DepartmentInfo getInstance(Integer id) {
		// For example, getInstance(5) on an empty map creates an instance with id 5 and caches it,
		// and a second getInstance(5) returns that same object. HashMap accepts a null key, so
		// getInstance(null) caches one instance whose id is null. Static fields are not
		// serialized, so a deserialized instance is not placed in the map.
		if (map.containsKey(id)) {
			return map.get(id);
		} else {
			item = new DepartmentInfo();
			item.setId(id);
			map.put(id, item);
			return item;
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public Integer getDeptState() {
		return deptState;
	}

	public void setDeptState(Integer deptState) {
		this.deptState = deptState;
	}

	public String getDeptHisCode() {
		return deptHisCode;
	}

	public void setDeptHisCode(String deptHisCode) {
		this.deptHisCode = deptHisCode;
	}

	public String getDeptParent() {
		return deptParent;
	}

	public void setDeptParent(String deptParent) {
		this.deptParent = deptParent;
	}

	public String getDeptStandardCode() {
		return deptStandardCode;
	}

	public void setDeptStandardCode(String deptStandardCode) {
		this.deptStandardCode = deptStandardCode;
	}

	public String getJpin() {
		return jpin;
	}

	public void setJpin(String jpin) {
		this.jpin = jpin;
	}

	public String getQpin() {
		return qpin;
	}

	public void setQpin(String qpin) {
		this.qpin = qpin;
	}

	@Override
	public int compareTo(Object another) {
		// Compares deptName values with String.compareTo, which works character by character, so
		// "A" sorts before "B". Any argument that is not a DepartmentInfo gives -1.
		if (another instanceof DepartmentInfo && another != null) {
			DepartmentInfo obj = (DepartmentInfo) another;
			return getDeptName().compareTo(obj.getDeptName());
		} else {
			return -1;
		}
	}
}
