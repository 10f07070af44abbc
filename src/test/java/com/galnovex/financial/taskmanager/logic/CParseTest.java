/*
 * Pins how CParse turns lenient JSON text, with unquoted keys and single quotes, into the beans
 * the screens read. The tests cover login flags and workgroup choice, and when a missing or null
 * list gives an empty list versus a JSONException. They also cover keys stored under differently
 * named fields and which entry wins when an array has several. A failing parse must throw
 * JSONException out of the whole call, which assertThrows checks.
 */
package com.galnovex.financial.taskmanager.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;
import com.galnovex.financial.taskmanager.bean.UserDTO;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of CParse that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CParseTest {

    /**
     * Lets lambdas that throw the checked JSONException be passed to assertThrows.
     */
    private interface Parse {
        void run() throws JSONException;
    }

    private static void assertThrows(Parse parse) {
        try {
            parse.run();
            // fail throws AssertionError, which the catch below does not catch, so a parse that
            // returns normally fails the test.
            fail("the whole parse should fail");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void loginFlagsAreOnlyTheText1AndTheLastWorkgroupWins() throws JSONException {
        // Two workgroups are given; the fields end up holding the second one.
        UserDTO user = CParse.parseUser("{returncode:'0',msg:'ok',userid:'7',username:'u',sessionkey:'k',"
                + "workgrouplist:[{name:'a',pk_workgroup:'1'},{name:'b',pk_workgroup:'2'}],"
                + "ismanager:'1',isprojectmanager:'true',isprojectrole:1}");
        assertEquals("b", user.workname);
        assertEquals("2", user.pk_workgroup);
        // Only the text '1' sets a flag: 'true' leaves isProjectMg false, while the number 1 sets
        // isProjectRole.
        assertTrue(user.isManager);
        assertFalse(user.isProjectMg);
        assertTrue(user.isProjectRole);

        UserDTO refused = CParse.parseUser("{returncode:'1',msg:'密码错误'}");
        // A refused login leaves sessionkey as Java null.
        assertNull(refused.sessionkey);
        // A JSON null sessionkey becomes the text "null", not Java null.
        assertEquals("null", CParse.parseUser("{sessionkey:null}").sessionkey);
        // A workgroup entry without pk_workgroup makes the whole login parse throw.
        assertThrows(() -> CParse.parseUser("{workgrouplist:[{name:'a'}]}"));
    }

    @Test
    public void listsTellAbsentFromNull() throws JSONException {
        // isNull(): a missing or null expert list is empty
        assertEquals(0, CParse.parseExpertList("{expertlst:null}").experts.size());
        // A missing list key also gives an empty list.
        assertEquals(0, CParse.parseMyApply("{returncode:'0'}").applyList.size());
        // has(): a null list throws
        assertThrows(() -> CParse.parseApplyMsg("{projectlst:null}"));
        assertThrows(() -> CParse.parseABUMsg("{tasklst:null}"));
        assertThrows(() -> CParse.parseMyApprovalDetail("{applylst:null,taskinfo:[]}"));
        // an entry missing a required key fails the whole parse
        assertThrows(() -> CParse.parseApplyMsg("{supportlst:[{supportname:'s'}]}"));
        assertThrows(() -> CParse.parseABU("{ABUname:[{name:'a'}]}"));
        assertThrows(() -> CParse.parseInterfacePeople(new JSONObject(
                "{data:[{user_name:'a',dept_name:'d',user_phone:'1'},{user_name:'b',dept_name:'d'}]}")));
        // An empty data array is allowed and gives an empty list.
        assertEquals(0, CParse.parseInterfacePeople(new JSONObject("{data:[]}")).size());

        // Lists that are present are parsed, and absent ones stay empty.
        ApplyMsgDTO msg = CParse.parseApplyMsg("{deptlst:[{name:'d',pk_workgroup:'9'}]}");
        assertEquals("9", msg.depList.get(0).pk_workgroup);
        assertEquals(0, msg.proList.size());
    }

    @Test
    public void renamedKeysLandInTheirFields() throws JSONException {
        // The key aendtime is stored in the field aenttime.
        assertEquals("2024-01-02", CParse.parseMyApply("{applylst:[{aendtime:'2024-01-02',name:'p'}]}")
                .applyList.get(0).aenttime);
        // In task lists, name is stored as projectname.
        assertEquals("p", CParse.parseMyTask("{tasklst:[{name:'p',projectstatus:'s'}]}").applyList.get(0).projectname);
        WorkListDTO works = CParse.parseApplyWorkList(
                "{pageindex:3,lastpage:'true',applyrecords:[{approveusername:'李四'}]}");
        // pageindex is read as a number. lastpage 'true' does not mark the last page, while '1'
        // does.
        assertEquals(3, works.pageindex);
        assertFalse(works.islastpage);
        assertEquals("李四", works.works.get(0).approveduser);
        assertTrue(CParse.parseWorkList("{lastpage:'1',worklst:[]}").islastpage);
        // Entries of expertlst become departments here, with pk_workgroup stored as pk_dept.
        assertEquals("9", CParse.parseRecordList("{expertlst:[{name:'d',pk_workgroup:'9'}]}").depts.get(0).pk_dept);
        // A null taskbillid becomes the text "null".
        assertEquals("null", CParse.parseABUMsg("{tasklst:[{taskbillid:null}]}").tasks.get(0).taskbillid);
    }

    @Test
    public void lastEntryWinsAndApplyuserBeatsUserName() throws JSONException {
        // A later applylst entry overwrites status, but wremark, which it lacks, keeps the earlier
        // value. expertstatus from taskinfo stays null unless ApprovalUser is also present.
        MyApprovalDTO.Approval detail = CParse.parseMyApprovalDetail(
                "{applylst:[{status:'0',wremark:'a'},{status:'1'}],taskinfo:[{expertstatus:'1'}]}");
        assertEquals("1", detail.status);
        assertEquals("a", detail.wremark);
        assertNull(detail.expertstatus);
        assertEquals("1", CParse.parseMyApprovalDetail("{taskinfo:[{expertstatus:'1',ApprovalUser:'王五'}]}")
                .expertstatus);
        // The last expertinfo entry gives the expert name.
        assertEquals("e2", CParse.parseExpertDetail("{expertinfo:[{user_name:'e1'},{user_name:'e2'}]}").expertName);

        MyApprovalDTO list = CParse.parseMyApproval(
                "{approvelst:[{user_name:'张三',applyuser:'1001'},{user_name:'张三'}]}");
        // applyuser is used when present; otherwise user_name fills it.
        assertEquals("1001", list.apprList.get(0).applyuser);
        assertEquals("张三", list.apprList.get(1).applyuser);
        // A version without changelog leaves that field null.
        assertNull(CParse.parseVersion("{version:'2'}").changelog);
    }
}
