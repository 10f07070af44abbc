/*
 * Converts JSON reply text into the app's DTO beans, one static method per reply shape, with
 * nothing kept between calls. Most methods build a JSONObject from the string, copy returncode and
 * msg when present, then walk one named array. List parsers add a new item per entry, while the
 * detail parsers and parseUser's group loop merge all entries into a single object, so later
 * entries override earlier ones. Keys inside items are mostly optional through has() checks, but
 * some methods require keys and let JSONException escape to the caller, as malformed text does.
 * parseVersion reads a flat object, and parseInterfacePeople takes an already parsed JSONObject
 * and returns a plain list.
 */
package com.galnovex.financial.taskmanager.logic;

import android.util.Log;

import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO.AreaDTO;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO.DeptDTO;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO.ProjectDTO;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO.SupportDTO;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO.Expert;
import com.galnovex.financial.taskmanager.bean.InterfacePeopleVO;
import com.galnovex.financial.taskmanager.bean.MyApplyDTO;
import com.galnovex.financial.taskmanager.bean.MyApplyDTO.MyApply;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO.Approval;
import com.galnovex.financial.taskmanager.bean.RecordDeptDTO;
import com.galnovex.financial.taskmanager.bean.RecordDeptDTO.Dept;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.bean.TaskListDTO.Task;
import com.galnovex.financial.taskmanager.bean.UserDTO;
import com.galnovex.financial.taskmanager.bean.VersionDTO;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;
import com.galnovex.financial.taskmanager.bean.WorkListDTO.WorkDTO;
import com.galnovex.financial.taskmanager.util.CStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only field is the constant TAG, so the methods keep no state
 * between calls and the order of calls does not matter; every call returns a newly built object
 * owned by the caller.
 */
public class CParse {
	/**
	 * Log tag used by the debug line at the end of parseUser, the only logging call in this class.
	 */
	private final static String TAG = "Parse";

	/**
	 * Reads a user reply into a new UserDTO with every key optional, so an absent key leaves that
	 * field at the DTO's default. Malformed text makes the JSONObject constructor throw
	 * JSONException before any field is set, and the caller gets no partial user.
	 */
	public static UserDTO parseUser(String jsondate) throws JSONException {
		UserDTO user = new UserDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		// The same returncode and msg block opens most parsers here, so every DTO that carries
		// these two status fields gets them filled the same way, copied as text.
		if (jsonObject.has("returncode")) {
			user.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			user.msg = jsonObject.getString("msg");
		}
		if (jsonObject.has("userid")) {
			if (jsonObject.getString("userid") != null)
				user.userid = jsonObject.getString("userid");
		}
		if (jsonObject.has("username")) {
			if (jsonObject.getString("username") != null)
				user.username = jsonObject.getString("username");
		}
		if (jsonObject.has("sessionkey")) {
			if (jsonObject.getString("sessionkey") != null)
				user.sessionkey = jsonObject.getString("sessionkey");
		}
		
		// The whole array is walked, but each pass overwrites the same two fields, so only the
		// last group survives: for [{name:A,pk_workgroup:1},{name:B,pk_workgroup:2}] the user ends
		// with workname B and pk_workgroup 2. An empty array leaves both unset, and an item
		// lacking name or pk_workgroup throws JSONException.
		if (jsonObject.has("workgrouplist")) {
			JSONArray projlst = jsonObject.getJSONArray("workgrouplist");
			for (int j = 0; j < projlst.length(); j++) {
				user.workname = projlst.getJSONObject(j).getString("name");
				user.pk_workgroup = projlst.getJSONObject(j).getString("pk_workgroup");
			}
					
		}
		// Flag strings become booleans by exact match with "1": "1" gives true, while "0", "true",
		// an empty string or any other text gives false. An absent key leaves the DTO default.
		// isprojectmanager and isprojectrole below follow the same rule.
		if(jsonObject.has("ismanager")) {
			user.isManager = jsonObject.getString("ismanager").equals("1") ? true: false;
		}
		if(jsonObject.has("isprojectmanager")) {
			user.isProjectMg = jsonObject.getString("isprojectmanager").equals("1") ? true: false;
		}
		if(jsonObject.has("isprojectrole")) {
			user.isProjectRole = jsonObject.getString("isprojectrole").equals("1") ? true: false;
		}
		Log.d(TAG, "user.msg = " + user.msg);
		return user;
	}

	/**
	 * Fills one ApplyMsgDTO with up to four pick lists (projects, supports, areas, departments),
	 * each from its own array. The lists are independent, so an absent array key just leaves that
	 * list as the DTO created it. Inside these arrays every key is required: one item missing its
	 * name or id throws JSONException, and the whole DTO is lost.
	 */
	public static ApplyMsgDTO parseApplyMsg(String jsondate) throws JSONException {
		ApplyMsgDTO msgDTO = new ApplyMsgDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		if (jsonObject.has("projectlst")) {
			// Items are appended in array order, so position i in proList matches the i-th entry
			// sent by the server; the other three lists keep order the same way.
			JSONArray projlst = jsonObject.getJSONArray("projectlst");
			for (int i = 0; i < projlst.length(); i++) {
				ProjectDTO projdate = new ProjectDTO();
				projdate.name = projlst.getJSONObject(i).getString("name");
				projdate.pk_product = projlst.getJSONObject(i).getString(
						"pk_product");

				msgDTO.proList.add(projdate);
			}
		}
		if (jsonObject.has("supportlst")) {
			JSONArray list = jsonObject.getJSONArray("supportlst");
			for (int i = 0; i < list.length(); i++) {
				SupportDTO sup = new SupportDTO();
				// The support display name comes from supportname, not from name as in the other
				// three lists, and its id from supportid.
				sup.name = list.getJSONObject(i).getString("supportname");
				sup.supportid = list.getJSONObject(i).getString("supportid");

				msgDTO.suppList.add(sup);
			}
		}

		// Areas from arealst go into areaList, the same list that parseABU fills from its ABUname
		// array.
		if (jsonObject.has("arealst")) {
			JSONArray list = jsonObject.getJSONArray("arealst");
			for (int i = 0; i < list.length(); i++) {
				AreaDTO area = new AreaDTO();
				area.name = list.getJSONObject(i).getString("name");
				area.pk_area = list.getJSONObject(i).getString("pk_area");
				msgDTO.areaList.add(area);
			}
		}
		
		if (jsonObject.has("deptlst")) {
			JSONArray projlst = jsonObject.getJSONArray("deptlst");
			for (int i = 0; i < projlst.length(); i++) {
				DeptDTO dep = new DeptDTO();
				dep.name = projlst.getJSONObject(i).getString("name");
				// Departments are keyed by pk_workgroup, the same key parseUser reads for the
				// user's group and parseRecordList stores as Dept.pk_dept.
				dep.pk_workgroup = projlst.getJSONObject(i).getString("pk_workgroup");

				msgDTO.depList.add(dep);
			}
		}
		return msgDTO;
	}

	/**
	 * Builds an ExpertListDTO whose experts list holds one Expert per entry of expertlst, keeping
	 * only the name (user_name) and id (pk_teampsn). The fuller fields of a single expert are
	 * filled by parseExpertDetail.
	 */
	public static ExpertListDTO parseExpertList(String jsondate) throws JSONException {
		ExpertListDTO msgDTO = new ExpertListDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		// isNull is true both when expertlst is absent and when it is JSON null, so either case
		// yields an empty experts list instead of an exception. has() alone would let a JSON null
		// reach getJSONArray, which throws.
		if (!jsonObject.isNull("expertlst")) {
			JSONArray projlst = jsonObject.getJSONArray("expertlst");
			for (int i = 0; i < projlst.length(); i++) {
				Expert expert = new Expert();
				// Both item keys are optional; an entry with neither still adds an Expert with
				// default fields, so the list length always equals the array length.
				if (projlst.getJSONObject(i).has("user_name")) {
					expert.expertName = projlst.getJSONObject(i).getString("user_name");
				}
				if (projlst.getJSONObject(i).has("pk_teampsn")) {
					expert.expertID = projlst.getJSONObject(i).getString("pk_teampsn");
				}
				
				msgDTO.experts.add(expert);
			}
		}
		return msgDTO;
	}
	
	/**
	 * Returns a single Expert, using the same class both for the reply status (returncode, msg)
	 * and for the expert's details.
	 */
	public static Expert parseExpertDetail(String jsondate) throws JSONException {
		Expert msgDTO = new Expert();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		if (jsonObject.has("expertinfo")) {
			JSONArray projlst = jsonObject.getJSONArray("expertinfo");
			// Every entry of expertinfo is merged into the one Expert: a key in a later entry
			// replaces the earlier value, and a key missing from it keeps the earlier one. With
			// [{price:"100",user_name:"A"},{user_name:"B"}] the result has expertName B and price
			// 100. An empty or absent array leaves only returncode and msg set.
			for (int i = 0; i < projlst.length(); i++) {
				if (projlst.getJSONObject(i).has("user_name")) {
					msgDTO.expertName = projlst.getJSONObject(i).getString("user_name");
				}
				if (projlst.getJSONObject(i).has("pk_teampsn")) {
					msgDTO.expertID = projlst.getJSONObject(i).getString("pk_teampsn");
				}
				if (projlst.getJSONObject(i).has("endtime")) {
					msgDTO.endTime = projlst.getJSONObject(i).getString("endtime");
				}
				if (projlst.getJSONObject(i).has("price")) {
					msgDTO.price = projlst.getJSONObject(i).getString("price");
				}
				if (projlst.getJSONObject(i).has("starttime")) {
					msgDTO.startTime = projlst.getJSONObject(i).getString("starttime");
				}
				// Server keys and field names differ here: expertphone goes to tel, expertstatus
				// to status and expertdesc to expertDesc; the other keys map to fields with
				// matching meaning.
				if (projlst.getJSONObject(i).has("expertphone")) {
					msgDTO.tel = projlst.getJSONObject(i).getString("expertphone");
				}
				if (projlst.getJSONObject(i).has("profession")) {
					msgDTO.profession = projlst.getJSONObject(i).getString("profession");
				}
				if (projlst.getJSONObject(i).has("experience")) {
					msgDTO.experience = projlst.getJSONObject(i).getString("experience");
				}
				if (projlst.getJSONObject(i).has("expertstatus")) {
					msgDTO.status = projlst.getJSONObject(i).getString("expertstatus");
				}
				if (projlst.getJSONObject(i).has("authority")) {
					msgDTO.authority = projlst.getJSONObject(i).getString("authority");
				}
				if (projlst.getJSONObject(i).has("expertdesc")) {
					msgDTO.expertDesc = projlst.getJSONObject(i).getString("expertdesc");
				}
				
			}
		}
		return msgDTO;
	}

	/**
	 * Reads the applylst array into MyApplyDTO.applyList, one MyApply per entry, with every key
	 * optional. parseMyTask fills the same types from tasklst, so code handling MyApply items can
	 * serve both lists.
	 */
	public static MyApplyDTO parseMyApply(String jsondate) throws JSONException {
		MyApplyDTO msgDTO = new MyApplyDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		// As in parseExpertList, a missing or JSON-null applylst gives an empty applyList rather
		// than an exception.
		if (!jsonObject.isNull("applylst")) {
			JSONArray projlst = jsonObject.getJSONArray("applylst");
			for (int i = 0; i < projlst.length(); i++) {
				MyApply apply = new MyApply();
				if (projlst.getJSONObject(i).has("applybillid")) {
					apply.applybillid = projlst.getJSONObject(i).getString(
							"applybillid");
				}
				if (projlst.getJSONObject(i).has("applyreason")) {
					apply.applyreason = projlst.getJSONObject(i).getString(
							"applyreason");
				}
				if (projlst.getJSONObject(i).has("supportid")) {
					apply.supportid = projlst.getJSONObject(i).getString(
							"supportid");
				}
				if (projlst.getJSONObject(i).has("cancelreason")) {
					apply.cancelreason = projlst.getJSONObject(i).getString(
							"cancelreason");
				}
				if (projlst.getJSONObject(i).has("wendtime")) {
					apply.wendtime = projlst.getJSONObject(i).getString(
							"wendtime");
				}
				if (projlst.getJSONObject(i).has("aremark")) {
					apply.aremark = projlst.getJSONObject(i).getString(
							"aremark");
				}
				if (projlst.getJSONObject(i).has("applyendtime")) {
					apply.applyendtime = projlst.getJSONObject(i).getString(
							"applyendtime");
				}
				if (projlst.getJSONObject(i).has("deptid")) {
					apply.deptid = projlst.getJSONObject(i).getString(
							"deptid");
				}
				if (projlst.getJSONObject(i).has("applyuser")) {
					apply.applyuser = projlst.getJSONObject(i).getString(
							"applyuser");
				}
				if (projlst.getJSONObject(i).has("applyusername")) {
					apply.applyusername = projlst.getJSONObject(i).getString(
							"applyusername");
				}
				if (projlst.getJSONObject(i).has("wstarttime")) {
					apply.wstarttime = projlst.getJSONObject(i).getString(
							"wstarttime");
				}
				if (projlst.getJSONObject(i).has("projectid")) {
					apply.projectid = projlst.getJSONObject(i).getString(
							"projectid");
				}
				// The server's name key carries the project name and is stored in projectname;
				// parseMyTask, parseMyApproval and parseMyApprovalDetail map it the same way.
				if (projlst.getJSONObject(i).has("name")) {
					apply.projectname = projlst.getJSONObject(i).getString(
							"name");
				}
				if (projlst.getJSONObject(i).has("deptname")) {
					apply.deptname = projlst.getJSONObject(i).getString(
							"deptname");
				}
				if (projlst.getJSONObject(i).has("wremark")) {
					apply.wremark = projlst.getJSONObject(i).getString(
							"wremark");
				}
				if (projlst.getJSONObject(i).has("applydate")) {
					apply.applydate = projlst.getJSONObject(i).getString(
							"applydate");
				}
				if (projlst.getJSONObject(i).has("status")) {
					apply.status = projlst.getJSONObject(i).getString(
							"status");
				}
				if (projlst.getJSONObject(i).has("supportname")) {
					apply.supportname = projlst.getJSONObject(i).getString(
							"supportname");
				}
				if (projlst.getJSONObject(i).has("aexpertname")) {
					apply.aexpertname = projlst.getJSONObject(i).getString(
							"aexpertname");
				}
				if (projlst.getJSONObject(i).has("applystarttime")) {
					apply.applystarttime = projlst.getJSONObject(i).getString(
							"applystarttime");
				}
				if (projlst.getJSONObject(i).has("wexpertname")) {
					apply.wexpertname = projlst.getJSONObject(i).getString(
							"wexpertname");
				}
				if (projlst.getJSONObject(i).has("astarttime")) {
					apply.astarttime = projlst.getJSONObject(i).getString(
							"astarttime");
				}
				if (projlst.getJSONObject(i).has("supportlocation")) {
					apply.supportlocation = projlst.getJSONObject(i).getString(
							"supportlocation");
				}
				if (projlst.getJSONObject(i).has("expertname")) {
					apply.expertname = projlst.getJSONObject(i).getString(
							"expertname");
				}
				if (projlst.getJSONObject(i).has("expertid")) {
					apply.expertid = projlst.getJSONObject(i).getString(
							"expertid");
				}
				// The aendtime key is stored in the field spelled aenttime, in each method here
				// that reads it; keep that field name when adding readers.
				if (projlst.getJSONObject(i).has("aendtime")) {
					apply.aenttime = projlst.getJSONObject(i).getString(
							"aendtime");
				}
				if (projlst.getJSONObject(i).has("expertdeptid")) {
					apply.expertdeptid = projlst.getJSONObject(i).getString(
							"expertdeptid");
				}

				// The MyApply is added even when its entry had none of the keys, keeping applyList
				// aligned with applylst in size and order.
				msgDTO.applyList.add(apply);
			}
		}
		return msgDTO;
	}

	/**
	 * Same mapping as parseMyApply, returning the same MyApplyDTO type; it differs only in reading
	 * the tasklst array and in also reading projectstatus.
	 */
	public static MyApplyDTO parseMyTask(String jsondate) throws JSONException {
		MyApplyDTO msgDTO = new MyApplyDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		if (!jsonObject.isNull("tasklst")) {
			JSONArray projlst = jsonObject.getJSONArray("tasklst");
			for (int i = 0; i < projlst.length(); i++) {
				MyApply apply = new MyApply();
				if (projlst.getJSONObject(i).has("applybillid")) {
					apply.applybillid = projlst.getJSONObject(i).getString(
							"applybillid");
				}
				if (projlst.getJSONObject(i).has("applyreason")) {
					apply.applyreason = projlst.getJSONObject(i).getString(
							"applyreason");
				}
				if (projlst.getJSONObject(i).has("supportid")) {
					apply.supportid = projlst.getJSONObject(i).getString(
							"supportid");
				}
				if (projlst.getJSONObject(i).has("cancelreason")) {
					apply.cancelreason = projlst.getJSONObject(i).getString(
							"cancelreason");
				}
				if (projlst.getJSONObject(i).has("wendtime")) {
					apply.wendtime = projlst.getJSONObject(i).getString(
							"wendtime");
				}
				if (projlst.getJSONObject(i).has("aremark")) {
					apply.aremark = projlst.getJSONObject(i).getString(
							"aremark");
				}
				if (projlst.getJSONObject(i).has("applyendtime")) {
					apply.applyendtime = projlst.getJSONObject(i).getString(
							"applyendtime");
				}
				if (projlst.getJSONObject(i).has("deptid")) {
					apply.deptid = projlst.getJSONObject(i).getString(
							"deptid");
				}
				if (projlst.getJSONObject(i).has("applyuser")) {
					apply.applyuser = projlst.getJSONObject(i).getString(
							"applyuser");
				}
				if (projlst.getJSONObject(i).has("applyusername")) {
					apply.applyusername = projlst.getJSONObject(i).getString(
							"applyusername");
				}
				if (projlst.getJSONObject(i).has("wstarttime")) {
					apply.wstarttime = projlst.getJSONObject(i).getString(
							"wstarttime");
				}
				if (projlst.getJSONObject(i).has("projectid")) {
					apply.projectid = projlst.getJSONObject(i).getString(
							"projectid");
				}
				if (projlst.getJSONObject(i).has("name")) {
					apply.projectname = projlst.getJSONObject(i).getString(
							"name");
				}
				if (projlst.getJSONObject(i).has("deptname")) {
					apply.deptname = projlst.getJSONObject(i).getString(
							"deptname");
				}
				if (projlst.getJSONObject(i).has("wremark")) {
					apply.wremark = projlst.getJSONObject(i).getString(
							"wremark");
				}
				if (projlst.getJSONObject(i).has("applydate")) {
					apply.applydate = projlst.getJSONObject(i).getString(
							"applydate");
				}
				if (projlst.getJSONObject(i).has("status")) {
					apply.status = projlst.getJSONObject(i).getString(
							"status");
				}
				if (projlst.getJSONObject(i).has("supportname")) {
					apply.supportname = projlst.getJSONObject(i).getString(
							"supportname");
				}
				if (projlst.getJSONObject(i).has("aexpertname")) {
					apply.aexpertname = projlst.getJSONObject(i).getString(
							"aexpertname");
				}
				if (projlst.getJSONObject(i).has("applystarttime")) {
					apply.applystarttime = projlst.getJSONObject(i).getString(
							"applystarttime");
				}
				if (projlst.getJSONObject(i).has("wexpertname")) {
					apply.wexpertname = projlst.getJSONObject(i).getString(
							"wexpertname");
				}
				if (projlst.getJSONObject(i).has("astarttime")) {
					apply.astarttime = projlst.getJSONObject(i).getString(
							"astarttime");
				}
				if (projlst.getJSONObject(i).has("supportlocation")) {
					apply.supportlocation = projlst.getJSONObject(i).getString(
							"supportlocation");
				}
				if (projlst.getJSONObject(i).has("expertname")) {
					apply.expertname = projlst.getJSONObject(i).getString(
							"expertname");
				}
				if (projlst.getJSONObject(i).has("expertid")) {
					apply.expertid = projlst.getJSONObject(i).getString(
							"expertid");
				}
				if (projlst.getJSONObject(i).has("aendtime")) {
					apply.aenttime = projlst.getJSONObject(i).getString(
							"aendtime");
				}
				// projectstatus is read here but not in parseMyApply, so items built by
				// parseMyApply keep the default projectstatus.
				if (projlst.getJSONObject(i).has("projectstatus")) {
					apply.projectstatus = projlst.getJSONObject(i).getString(
							"projectstatus");
				}
				if (projlst.getJSONObject(i).has("expertdeptid")) {
					apply.expertdeptid = projlst.getJSONObject(i).getString(
							"expertdeptid");
				}

				msgDTO.applyList.add(apply);
			}
		}
		return msgDTO;
	}

	/**
	 * Builds MyApprovalDTO.apprList from approvelst, one Approval per entry, with a smaller key
	 * set than parseMyApprovalDetail; a missing or JSON-null array gives an empty list.
	 */
	public static MyApprovalDTO parseMyApproval(String jsondate)
			throws JSONException {
		MyApprovalDTO msgDTO = new MyApprovalDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		if (!jsonObject.isNull("approvelst")) {
			JSONArray projlst = jsonObject.getJSONArray("approvelst");
			for (int i = 0; i < projlst.length(); i++) {
				Approval approval = new Approval();
				// user_name and applyuser both write approval.applyuser. Because applyuser is
				// checked later, it wins when both exist, and user_name is kept only when
				// applyuser is absent: {user_name:"N1",applyuser:"u01"} gives u01,
				// {user_name:"N1"} gives N1.
				if (projlst.getJSONObject(i).has("user_name")) {
					approval.applyuser = projlst.getJSONObject(i).getString("user_name");
				}
				if (projlst.getJSONObject(i).has("applybillid")) {
					approval.applybillid = projlst.getJSONObject(i).getString("applybillid");
				}
				if (projlst.getJSONObject(i).has("applydate")) {
					approval.applydate = projlst.getJSONObject(i).getString("applydate");
				}
				if (projlst.getJSONObject(i).has("applyuser")) {
					approval.applyuser = projlst.getJSONObject(i).getString("applyuser");
				}
				if (projlst.getJSONObject(i).has("expertid")) {
					approval.expertid = projlst.getJSONObject(i).getString("expertid");
				}
				if (projlst.getJSONObject(i).has("expertname")) {
					approval.expertname = projlst.getJSONObject(i).getString("expertname");
				}
				if (projlst.getJSONObject(i).has("projectid")) {
					approval.projectid = projlst.getJSONObject(i).getString("projectid");
				}
				if (projlst.getJSONObject(i).has("name")) {
					approval.projectname = projlst.getJSONObject(i).getString("name");
				}
				if (projlst.getJSONObject(i).has("status")) {
					approval.status = projlst.getJSONObject(i).getString("status");
				}
				if (projlst.getJSONObject(i).has("supportid")) {
					approval.supportid = projlst.getJSONObject(i).getString("supportid");
				}
				if (projlst.getJSONObject(i).has("supportname")) {
					approval.supportname = projlst.getJSONObject(i).getString("supportname");
				}
				if (projlst.getJSONObject(i).has("projectstatus")) {
					approval.projectstatus = projlst.getJSONObject(i).getString("projectstatus");
				}
				if (projlst.getJSONObject(i).has("expertdeptid")) {
					approval.expertdeptid = projlst.getJSONObject(i).getString("expertdeptid");
				}

				msgDTO.apprList.add(approval);
			}
		}
		return msgDTO;
	}
	
	/**
	 * Fills one Approval from applylst or, only when applylst is absent, from taskinfo. Both
	 * branches merge every entry of their array into the same object, with a later entry's keys
	 * replacing earlier values. If neither key exists, only returncode and msg are set.
	 */
	public static Approval parseMyApprovalDetail(String jsondate) throws JSONException {
		Approval msgDTO = new Approval();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}
		// has() decides the branch: when both arrays are present taskinfo is never read, and a
		// JSON-null applylst still enters this branch, where getJSONArray throws JSONException.
		if (jsonObject.has("applylst") ) {
			JSONArray projlst = jsonObject.getJSONArray("applylst");
			for (int i = 0; i < projlst.length(); i++) {
				if (projlst.getJSONObject(i).has("applybillid")) {
					msgDTO.applybillid = projlst.getJSONObject(i).getString("applybillid");
				}
				if (projlst.getJSONObject(i).has("applyreason")) {
					msgDTO.applyreason = projlst.getJSONObject(i).getString("applyreason");
				}
				if (projlst.getJSONObject(i).has("supportid")) {
					msgDTO.supportid = projlst.getJSONObject(i).getString("supportid");
				}
				if (projlst.getJSONObject(i).has("cancelreason")) {
					msgDTO.cancelreason = projlst.getJSONObject(i).getString("cancelreason");
				}
				if (projlst.getJSONObject(i).has("wendtime")) {
					msgDTO.wendtime = projlst.getJSONObject(i).getString("wendtime");
				}
				if (projlst.getJSONObject(i).has("aremark")) {
					msgDTO.aremark = projlst.getJSONObject(i).getString("aremark");
				}
				if (projlst.getJSONObject(i).has("applyendtime")) {
					msgDTO.applyendtime = projlst.getJSONObject(i).getString("applyendtime");
				}
				if (projlst.getJSONObject(i).has("deptid")) {
					msgDTO.deptid = projlst.getJSONObject(i).getString("deptid");
				}
				if (projlst.getJSONObject(i).has("applyuser")) {
					msgDTO.applyuser = projlst.getJSONObject(i).getString("applyuser");
				}
				if (projlst.getJSONObject(i).has("applyusername")) {
					msgDTO.applyusername = projlst.getJSONObject(i).getString("applyusername");
				}
				if (projlst.getJSONObject(i).has("wstarttime")) {
					msgDTO.wstarttime = projlst.getJSONObject(i).getString("wstarttime");
				}
				if (projlst.getJSONObject(i).has("projectid")) {
					msgDTO.projectid = projlst.getJSONObject(i).getString("projectid");
				}
				if (projlst.getJSONObject(i).has("name")) {
					msgDTO.projectname = projlst.getJSONObject(i).getString("name");
				}
				if (projlst.getJSONObject(i).has("deptname")) {
					msgDTO.deptname = projlst.getJSONObject(i).getString("deptname");
				}
				if (projlst.getJSONObject(i).has("wremark")) {
					msgDTO.wremark = projlst.getJSONObject(i).getString("wremark");
				}
				if (projlst.getJSONObject(i).has("applydate")) {
					msgDTO.applydate = projlst.getJSONObject(i).getString("applydate");
				}
				if (projlst.getJSONObject(i).has("status")) {
					msgDTO.status = projlst.getJSONObject(i).getString("status");
				}
				if (projlst.getJSONObject(i).has("supportname")) {
					msgDTO.supportname = projlst.getJSONObject(i).getString("supportname");
				}
				if (projlst.getJSONObject(i).has("projectstatus")) {
					// projectstatus is read in both branches, but expertstatus only in the
					// taskinfo branch, so details built from applylst leave expertstatus at its
					// default.
					msgDTO.projectstatus = projlst.getJSONObject(i).getString("projectstatus");
				}

				if (projlst.getJSONObject(i).has("aexpertname")) {
					msgDTO.aexpertname = projlst.getJSONObject(i).getString("aexpertname");
				}
				if (projlst.getJSONObject(i).has("applystarttime")) {
					msgDTO.applystarttime = projlst.getJSONObject(i).getString("applystarttime");
				}
				if (projlst.getJSONObject(i).has("wexpertname")) {
					msgDTO.wexpertname = projlst.getJSONObject(i).getString("wexpertname");
				}
				if (projlst.getJSONObject(i).has("astarttime")) {
					msgDTO.astarttime = projlst.getJSONObject(i).getString("astarttime");
				}
				if (projlst.getJSONObject(i).has("supportlocation")) {
					msgDTO.supportlocation = projlst.getJSONObject(i).getString("supportlocation");
				}
				if (projlst.getJSONObject(i).has("expertname")) {
					msgDTO.expertname = projlst.getJSONObject(i).getString("expertname");
				}
				if (projlst.getJSONObject(i).has("expertid")) {
					msgDTO.expertid = projlst.getJSONObject(i).getString("expertid");
				}
				if (projlst.getJSONObject(i).has("aendtime")) {
					msgDTO.aenttime = projlst.getJSONObject(i).getString("aendtime");
				}
				if (projlst.getJSONObject(i).has("expertdeptid")) {
					msgDTO.expertdeptid = projlst.getJSONObject(i).getString("expertdeptid");
				}
				
				// The fields from communicatee through ApprovalUser are read with identical keys
				// in both branches, so a change to one list of keys needs the same change in the
				// other.
				if (projlst.getJSONObject(i).has("communicatee")) {
					msgDTO.communicatee = projlst.getJSONObject(i).getString("communicatee");
				}
				if (projlst.getJSONObject(i).has("background")) {
					msgDTO.background = projlst.getJSONObject(i).getString("background");
				}
				if (projlst.getJSONObject(i).has("communicatepurpose")) {
					msgDTO.communicatepurpose = projlst.getJSONObject(i).getString("communicatepurpose");
				}
				if (projlst.getJSONObject(i).has("participant")) {
					msgDTO.participant = projlst.getJSONObject(i).getString("participant");
				}
				if (projlst.getJSONObject(i).has("preparematerial")) {
					msgDTO.preparematerial = projlst.getJSONObject(i).getString("preparematerial");
				}
				if (projlst.getJSONObject(i).has("competitor")) {
					msgDTO.competitor = projlst.getJSONObject(i).getString("competitor");
				}
				if (projlst.getJSONObject(i).has("instructions")) {
					msgDTO.instructions = projlst.getJSONObject(i).getString("instructions");
				}
				// JSONObject.has matches keys exactly, so this mixed-case ApprovalUser key must
				// arrive with that exact capitalisation, unlike the lowercase keys elsewhere.
				if (projlst.getJSONObject(i).has("ApprovalUser")) {
					msgDTO.ApprovalUser = projlst.getJSONObject(i).getString("ApprovalUser");
				}
			}
		} else {
			// Fallback branch over taskinfo: the same key-to-field mapping as the applylst branch,
			// plus expertstatus.
			if (jsonObject.has("taskinfo") ) {
				JSONArray projlst = jsonObject.getJSONArray("taskinfo");
				for (int i = 0; i < projlst.length(); i++) {
					if (projlst.getJSONObject(i).has("applybillid")) {
						msgDTO.applybillid = projlst.getJSONObject(i).getString("applybillid");
					}
					if (projlst.getJSONObject(i).has("applyreason")) {
						msgDTO.applyreason = projlst.getJSONObject(i).getString("applyreason");
					}
					if (projlst.getJSONObject(i).has("projectstatus")) {
						msgDTO.projectstatus = projlst.getJSONObject(i).getString("projectstatus");
					}
					if (projlst.getJSONObject(i).has("expertstatus")) {
						msgDTO.expertstatus = projlst.getJSONObject(i).getString("expertstatus");
					}
					if (projlst.getJSONObject(i).has("supportid")) {
						msgDTO.supportid = projlst.getJSONObject(i).getString("supportid");
					}
					if (projlst.getJSONObject(i).has("cancelreason")) {
						msgDTO.cancelreason = projlst.getJSONObject(i).getString("cancelreason");
					}
					if (projlst.getJSONObject(i).has("wendtime")) {
						msgDTO.wendtime = projlst.getJSONObject(i).getString("wendtime");
					}
					if (projlst.getJSONObject(i).has("aremark")) {
						msgDTO.aremark = projlst.getJSONObject(i).getString("aremark");
					}
					if (projlst.getJSONObject(i).has("applyendtime")) {
						msgDTO.applyendtime = projlst.getJSONObject(i).getString("applyendtime");
					}
					if (projlst.getJSONObject(i).has("deptid")) {
						msgDTO.deptid = projlst.getJSONObject(i).getString("deptid");
					}
					if (projlst.getJSONObject(i).has("applyuser")) {
						msgDTO.applyuser = projlst.getJSONObject(i).getString("applyuser");
					}
					if (projlst.getJSONObject(i).has("applyusername")) {
						msgDTO.applyusername = projlst.getJSONObject(i).getString("applyusername");
					}
					if (projlst.getJSONObject(i).has("wstarttime")) {
						msgDTO.wstarttime = projlst.getJSONObject(i).getString("wstarttime");
					}
					if (projlst.getJSONObject(i).has("projectid")) {
						msgDTO.projectid = projlst.getJSONObject(i).getString("projectid");
					}
					if (projlst.getJSONObject(i).has("name")) {
						msgDTO.projectname = projlst.getJSONObject(i).getString("name");
					}
					if (projlst.getJSONObject(i).has("deptname")) {
						msgDTO.deptname = projlst.getJSONObject(i).getString("deptname");
					}
					if (projlst.getJSONObject(i).has("wremark")) {
						msgDTO.wremark = projlst.getJSONObject(i).getString("wremark");
					}
					if (projlst.getJSONObject(i).has("applydate")) {
						msgDTO.applydate = projlst.getJSONObject(i).getString("applydate");
					}
					if (projlst.getJSONObject(i).has("status")) {
						msgDTO.status = projlst.getJSONObject(i).getString("status");
					}
					if (projlst.getJSONObject(i).has("supportname")) {
						msgDTO.supportname = projlst.getJSONObject(i).getString("supportname");
					}
					if (projlst.getJSONObject(i).has("aexpertname")) {
						msgDTO.aexpertname = projlst.getJSONObject(i).getString("aexpertname");
					}
					if (projlst.getJSONObject(i).has("applystarttime")) {
						msgDTO.applystarttime = projlst.getJSONObject(i).getString("applystarttime");
					}
					if (projlst.getJSONObject(i).has("wexpertname")) {
						msgDTO.wexpertname = projlst.getJSONObject(i).getString("wexpertname");
					}
					if (projlst.getJSONObject(i).has("astarttime")) {
						msgDTO.astarttime = projlst.getJSONObject(i).getString("astarttime");
					}
					if (projlst.getJSONObject(i).has("supportlocation")) {
						msgDTO.supportlocation = projlst.getJSONObject(i).getString("supportlocation");
					}
					if (projlst.getJSONObject(i).has("expertname")) {
						msgDTO.expertname = projlst.getJSONObject(i).getString("expertname");
					}
					if (projlst.getJSONObject(i).has("expertid")) {
						msgDTO.expertid = projlst.getJSONObject(i).getString("expertid");
					}
					if (projlst.getJSONObject(i).has("aendtime")) {
						msgDTO.aenttime = projlst.getJSONObject(i).getString("aendtime");
					}
					if (projlst.getJSONObject(i).has("expertdeptid")) {
						msgDTO.expertdeptid = projlst.getJSONObject(i).getString("expertdeptid");
					}
					
					if (projlst.getJSONObject(i).has("communicatee")) {
						msgDTO.communicatee = projlst.getJSONObject(i).getString("communicatee");
					}
					if (projlst.getJSONObject(i).has("background")) {
						msgDTO.background = projlst.getJSONObject(i).getString("background");
					}
					if (projlst.getJSONObject(i).has("communicatepurpose")) {
						msgDTO.communicatepurpose = projlst.getJSONObject(i).getString("communicatepurpose");
					}
					if (projlst.getJSONObject(i).has("participant")) {
						msgDTO.participant = projlst.getJSONObject(i).getString("participant");
					}
					if (projlst.getJSONObject(i).has("preparematerial")) {
						msgDTO.preparematerial = projlst.getJSONObject(i).getString("preparematerial");
					}
					if (projlst.getJSONObject(i).has("competitor")) {
						msgDTO.competitor = projlst.getJSONObject(i).getString("competitor");
					}
					if (projlst.getJSONObject(i).has("instructions")) {
						msgDTO.instructions = projlst.getJSONObject(i).getString("instructions");
					}
					if (projlst.getJSONObject(i).has("ApprovalUser")) {
						msgDTO.ApprovalUser = projlst.getJSONObject(i).getString("ApprovalUser");
					}

				}
			}
		}
		return msgDTO;
	}
	
	/**
	 * Reads a flat version description with no returncode, msg or arrays, and its keys are
	 * camelCase (versionShort, installUrl) unlike the other replies. Each key is optional, so a
	 * reply lacking installUrl returns a VersionDTO whose installUrl keeps its default.
	 */
	public static VersionDTO parseVersion(String jsondate) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsondate);

		VersionDTO version = new VersionDTO();
		if (jsonObject.has("name")) {
			version.name = jsonObject.getString("name");
		}
		if (jsonObject.has("version")) {
			version.version = jsonObject.getString("version");
		}
		if (jsonObject.has("changelog")) {
			version.changelog = jsonObject.getString("changelog");
		}
		if (jsonObject.has("versionShort")) {
			version.versionShort = jsonObject.getString("versionShort");
		}
		if (jsonObject.has("installUrl")) {
			version.installUrl= jsonObject.getString("installUrl");
		}

		return version;
	}
	
	/**
	 * Parses one page of work records: the paging fields plus the worklst array into
	 * WorkListDTO.works. parseApplyWorkList does the same over applyrecords.
	 */
	public static WorkListDTO parseWorkList(String jsondate) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsondate);

		WorkListDTO workListDTO = new WorkListDTO();
		
		if (jsonObject.has("returncode")) {
			workListDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			workListDTO.msg = jsonObject.getString("msg");
		}

		// pageindex is read as a string and converted by CStringUtils.toInt; how non-numeric text
		// is handled is decided there, not here.
		if(jsonObject.has("pageindex")) {
			workListDTO.pageindex = CStringUtils.toInt(jsonObject.getString("pageindex"));
		}
		// lastpage uses the same exact-"1" rule as parseUser's flags: "1" marks the last page, any
		// other value does not, and an absent key leaves islastpage at its default.
		if (jsonObject.has("lastpage")) {
			workListDTO.islastpage = jsonObject.getString("lastpage").equals("1") ? true: false;
		}
		

		if (jsonObject.has("worklst")) {
			JSONArray worklists = jsonObject.getJSONArray("worklst");
			for (int i = 0; i < worklists.length(); i++) {
				WorkDTO work = new WorkDTO();
				// The key approveusername is stored in approveduser; every other key maps to the
				// field of the same name.
				if (worklists.getJSONObject(i).has("approveusername")) {
					work.approveduser = worklists.getJSONObject(i).getString("approveusername");
				}
				if (worklists.getJSONObject(i).has("approvedstatus")) {
					work.approvedstatus= worklists.getJSONObject(i).getString("approvedstatus");
				}
				if (worklists.getJSONObject(i).has("dmydate")) {
					work.dmydate = worklists.getJSONObject(i).getString("dmydate");
				}
				if (worklists.getJSONObject(i).has("pk_workrecord")) {
					work.pk_workrecord = worklists.getJSONObject(i).getString("pk_workrecord");
				}
				if (worklists.getJSONObject(i).has("workdate")) {
					work.workdate = worklists.getJSONObject(i).getString("workdate");
				}
				if (worklists.getJSONObject(i).has("workplace")) {
					work.workplace = worklists.getJSONObject(i).getString("workplace");
				}
				if (worklists.getJSONObject(i).has("gprsinfo")) {
					work.gprsinfo= worklists.getJSONObject(i).getString("gprsinfo");
				}
				if (worklists.getJSONObject(i).has("workdesc")) {
					work.workdesc = worklists.getJSONObject(i).getString("workdesc");
				}
				if (worklists.getJSONObject(i).has("area_name")) {
					work.area_name = worklists.getJSONObject(i).getString("area_name");
				}
				if (worklists.getJSONObject(i).has("user_name")) {
					work.user_name = worklists.getJSONObject(i).getString("user_name");
				}
				if (worklists.getJSONObject(i).has("projectstatus")) {
					work.projectstatus = worklists.getJSONObject(i).getString("projectstatus");
				}
				// Each record is added even if it had no known keys, so works mirrors the array
				// one-to-one and in order.
				workListDTO.works.add(work);

			}
		}
		return workListDTO;
	}

	/**
	 * Same paging and record mapping as parseWorkList, into the same WorkListDTO type, but the
	 * records come from the applyrecords array.
	 */
	public static WorkListDTO parseApplyWorkList(String jsondate) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsondate);

		WorkListDTO workListDTO = new WorkListDTO();
		
		if (jsonObject.has("returncode")) {
			workListDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			workListDTO.msg = jsonObject.getString("msg");
		}

		if(jsonObject.has("pageindex")) {
			workListDTO.pageindex = CStringUtils.toInt(jsonObject.getString("pageindex"));
		}
		if (jsonObject.has("lastpage")) {
			workListDTO.islastpage = jsonObject.getString("lastpage").equals("1") ? true: false;
		}
		

		// Only the array key differs from parseWorkList, so a change to the record mapping belongs
		// in both methods to keep the two lists alike.
		if (jsonObject.has("applyrecords")) {
			JSONArray worklists = jsonObject.getJSONArray("applyrecords");
			for (int i = 0; i < worklists.length(); i++) {
				WorkDTO work = new WorkDTO();
				if (worklists.getJSONObject(i).has("approveusername")) {
					work.approveduser = worklists.getJSONObject(i).getString("approveusername");
				}
				if (worklists.getJSONObject(i).has("approvedstatus")) {
					work.approvedstatus= worklists.getJSONObject(i).getString("approvedstatus");
				}
				if (worklists.getJSONObject(i).has("dmydate")) {
					work.dmydate = worklists.getJSONObject(i).getString("dmydate");
				}
				if (worklists.getJSONObject(i).has("pk_workrecord")) {
					work.pk_workrecord = worklists.getJSONObject(i).getString("pk_workrecord");
				}
				if (worklists.getJSONObject(i).has("workdate")) {
					work.workdate = worklists.getJSONObject(i).getString("workdate");
				}
				if (worklists.getJSONObject(i).has("workplace")) {
					work.workplace = worklists.getJSONObject(i).getString("workplace");
				}
				if (worklists.getJSONObject(i).has("gprsinfo")) {
					work.gprsinfo= worklists.getJSONObject(i).getString("gprsinfo");
				}
				if (worklists.getJSONObject(i).has("workdesc")) {
					work.workdesc = worklists.getJSONObject(i).getString("workdesc");
				}
				if (worklists.getJSONObject(i).has("area_name")) {
					work.area_name = worklists.getJSONObject(i).getString("area_name");
				}
				if (worklists.getJSONObject(i).has("user_name")) {
					work.user_name = worklists.getJSONObject(i).getString("user_name");
				}
				if (worklists.getJSONObject(i).has("projectstatus")) {
					work.projectstatus = worklists.getJSONObject(i).getString("projectstatus");
				}
				workListDTO.works.add(work);

			}
		}
		return workListDTO;
	}

	
	/**
	 * Reuses ApplyMsgDTO to return only an area list, read from the ABUname array; the project,
	 * support and department lists are left as the DTO created them.
	 */
	public static ApplyMsgDTO parseABU(String jsondate) throws JSONException {
		ApplyMsgDTO msgDTO = new ApplyMsgDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}

		if (jsonObject.has("ABUname")) {
			JSONArray list = jsonObject.getJSONArray("ABUname");
			// As in parseApplyMsg, name and pk_area are required in every entry; one entry without
			// either throws JSONException and nothing is returned.
			for (int i = 0; i < list.length(); i++) {
				AreaDTO area = new AreaDTO();
				area.name = list.getJSONObject(i).getString("name");
				area.pk_area = list.getJSONObject(i).getString("pk_area");
				msgDTO.areaList.add(area);
			}
		}

		return msgDTO;
	}

	/**
	 * Reads tasklst into TaskListDTO.tasks, one Task per entry with every key optional;
	 * parseMyTask reads the same tasklst key but into MyApply items with a different field set.
	 */
	public static TaskListDTO parseABUMsg(String jsondate) throws JSONException {
		TaskListDTO msgDTO = new TaskListDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}

		// has() is used here, so a missing tasklst gives an empty list while a JSON-null one makes
		// getJSONArray throw.
		if (jsonObject.has("tasklst")) {
			JSONArray list = jsonObject.getJSONArray("tasklst");
			for (int i = 0; i < list.length(); i++) {
				Task task = new Task();
				if (list.getJSONObject(i).has("abuname")) {
					task.abuname = list.getJSONObject(i).getString("abuname");
				}
				if (list.getJSONObject(i).has("projectid")) {
					task.projectid = list.getJSONObject(i).getString("projectid");
				}
				// Here the project name comes from projectname, whereas the MyApply and Approval
				// parsers read it from name.
				if (list.getJSONObject(i).has("projectname")) {
					task.projectname = list.getJSONObject(i).getString("projectname");
				}
				if (list.getJSONObject(i).has("projectstatus")) {
					task.projectstatus = list.getJSONObject(i).getString("projectstatus");
				}
				if (list.getJSONObject(i).has("taskbillid")) {
					if (list.getJSONObject(i).getString("taskbillid") != null)
						task.taskbillid = list.getJSONObject(i).getString("taskbillid");
				}
				msgDTO.tasks.add(task);
			}
		}
		return msgDTO;
	}

	/**
	 * Builds RecordDeptDTO.depts from the expertlst array, reading each entry as a department:
	 * name, and pk_workgroup stored as pk_dept. Unlike parseExpertList, it guards the array with
	 * has(), not isNull().
	 */
	public static RecordDeptDTO parseRecordList(String jsondate) throws JSONException {
		RecordDeptDTO msgDTO = new RecordDeptDTO();
		JSONObject jsonObject = new JSONObject(jsondate);
		if (jsonObject.has("returncode")) {
			msgDTO.returncode = jsonObject.getString("returncode");
		}
		if (jsonObject.has("msg")) {
			msgDTO.msg = jsonObject.getString("msg");
		}

		if (jsonObject.has("expertlst")) {
			JSONArray list = jsonObject.getJSONArray("expertlst");
			for (int i = 0; i < list.length(); i++) {
				Dept dept = new Dept();
				// Both keys are optional, and a Dept is added for every entry whether or not
				// either key was present.
				if (list.getJSONObject(i).has("name")) {
					dept.name = list.getJSONObject(i).getString("name");
				}
				if (list.getJSONObject(i).has("pk_workgroup")) {
					dept.pk_dept = list.getJSONObject(i).getString("pk_workgroup");
				}

				msgDTO.depts.add(dept);
			}
		}
		return msgDTO;
	}
	
	/**
	 * Unlike the other methods, this one takes an already parsed JSONObject, returns a plain list
	 * and reads no returncode or msg. data must exist, and each entry needs user_name, dept_name
	 * and user_phone; any missing key throws JSONException, and no partial list is returned. An
	 * empty data array gives an empty list.
	 */
	public static List<InterfacePeopleVO> parseInterfacePeople(JSONObject result) throws JSONException {
		List<InterfacePeopleVO> data = new ArrayList<InterfacePeopleVO>();
		JSONArray array = result.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			InterfacePeopleVO vo = new InterfacePeopleVO();
			// Values go in through setters rather than public fields: user_name to setName,
			// dept_name to setAdpt and user_phone to setTel.
			vo.setName(array.getJSONObject(i).getString("user_name"));
			vo.setAdpt(array.getJSONObject(i).getString("dept_name"));
			vo.setTel(array.getJSONObject(i).getString("user_phone"));
			data.add(vo);
		}
		return data;
	}
}
