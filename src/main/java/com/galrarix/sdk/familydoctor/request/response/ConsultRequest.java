/*
 * Wraps the family doctor server calls: each public method builds a string parameter map, posts it
 * to one path with ResponseParser.post and passes the JSON reply, as results, to its callback. All
 * list calls except getComments go through list(), which reads result.list item by item with an
 * ItemReader and reports either the whole page or one error. Single objects are read inline from
 * result, json() passes result through raw, and plain posts report through PostResponseAdapter.
 */
package com.galrarix.sdk.familydoctor.request.response;

import android.content.Context;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.network.IResponseData;
import com.galrarix.lib.base.network.RCBean;
import com.galrarix.sdk.familydoctor.dto.ConsultSession;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;
import com.galrarix.sdk.familydoctor.dto.DoctorRecord;
import com.galrarix.sdk.familydoctor.dto.RCFDDoctorIntroduceDTO;
import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;
import com.galrarix.sdk.familydoctor.dto.SharedName;
import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;
import com.galrarix.sdk.familydoctor.request.bean.BeanEvaluation;
import com.galrarix.sdk.familydoctor.request.bean.BeanFamilyDoctor;
import com.galrarix.sdk.familydoctor.request.bean.BeanGetQuestionId;
import com.galrarix.sdk.familydoctor.request.bean.BeanGetQuestionnaieDetails;
import com.galrarix.sdk.familydoctor.request.callback.CommentCallback;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;
import com.galrarix.sdk.familydoctor.request.callback.DoctorCallback;
import com.galrarix.sdk.familydoctor.request.callback.IntroduceCallback;
import com.galrarix.sdk.familydoctor.request.jsoncallback.JsonCallback;
import com.galrarix.sdk.familydoctor.request.statecallback.ErrorCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭医生 SDK 的全部请求。列表分页 pn 从 0 开始，每页 20 条；列表在 result.list 中
 */
public final class ConsultRequest {
    public static final int PAGE_SIZE = 20;

    /**
     * The context is not kept; instances hold no state, so calls are independent.
     */
    public ConsultRequest(Context context) {
    }

    /** Reads one item of result.list. */
    private interface ItemReader {
        /**
         * May throw; list() turns an exception from any item into one onError for the whole page.
         */
        Object read(JSONObject o) throws Exception;
    }

    /** Hands result.list, read item by item, to a list callback. */
    private static IResponseData list(final CommentListCallback callback, final ItemReader reader) {
        // Items are collected first and delivered only after all of them parse, so the callback
        // never gets a partial page.
        return new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                List<Object> items = new ArrayList<>();
                JSONArray array = reply.optJSONObject("result").optJSONArray("list");
                try {
                    // A missing list leaves array null, which this condition treats as empty, so
                    // the callback gets an empty list rather than an error.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        items.add(reader.read(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    callback.onError();
                    return;
                }
                callback.onCommentsLoaded(items);
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                // Message and code are dropped; list callbacks only learn that the call failed.
                callback.onError();
            }
        };
    }

    /**
     * Reads alternating names and values, e.g. params("pn", "2") gives {pn=2} and no arguments
     * give an empty map; an odd count makes nameValues[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static Map<String, String> params(String... nameValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        return params;
    }

    private static Map<String, String> params(RCBean bean) {
        return bean.toParams();
    }

    /** 科室列表 → SharedName */
    public void getDepartments(CommentListCallback callback) {
        // Posts no parameters; a missing department_id or name becomes an empty string through
        // optString.
        ResponseParser.post("/fd/department/list", params(), list(callback, new ItemReader() {
            @Override
            public Object read(JSONObject o) {
                return new SharedName(o.optString("department_id"), o.optString("name"));
            }
        }));
    }

    /**
     * One stateless reader shared by getDoctors and getMyDoctors, so both lists build DoctorDTO
     * the same way.
     */
    private static final ItemReader DOCTOR = new ItemReader() {
        @Override
        public Object read(JSONObject o) {
            DoctorDTO doctor = new DoctorDTO();
            doctor.doctorId = o.optString("doctor_id");
            doctor.name = o.optString("name");
            doctor.office = o.optString("office");
            doctor.jobTitle = o.optString("job_title");
            doctor.description = o.optString("description");
            doctor.headUrl = o.optString("head_url");
            // A missing status reads as 0 and a missing my_doctor as false.
            doctor.status = o.optInt("status");
            doctor.myDoctor = o.optBoolean("my_doctor");
            doctor.consultCount = o.optString("consult_count");
            doctor.star = o.optString("star");
            return doctor;
        }
    };

    /** 某科室的医生 → DoctorDTO */
    public void getDoctors(String departmentId, int pn, CommentListCallback callback) {
        // Page numbers travel as strings, e.g. page 2 as "2"; getMyDoctors fills the same bean
        // type but leaves the department unset.
        BeanFamilyDoctor bean = new BeanFamilyDoctor();
        bean.setDepartment_id(departmentId);
        bean.setPn(String.valueOf(pn));
        ResponseParser.post("/fd/doctor/list", params(bean), list(callback, DOCTOR));
    }

    /** 我的医生 → DoctorDTO */
    public void getMyDoctors(int pn, CommentListCallback callback) {
        BeanFamilyDoctor bean = new BeanFamilyDoctor();
        bean.setPn(String.valueOf(pn));
        ResponseParser.post("/fd/doctor/my", params(bean), list(callback, DOCTOR));
    }

    public void addDoctor(String doctorId, IRCPostListener listener) {
        // Only doctor_id is sent; the reply goes to the listener through PostResponseAdapter, as
        // for every plain post here.
        ResponseParser.post("/fd/doctor/add", params("doctor_id", doctorId), new PostResponseAdapter(listener));
    }

    public void deleteDoctor(String doctorId, IRCPostListener listener) {
        ResponseParser.post("/fd/doctor/delete", params("doctor_id", doctorId), new PostResponseAdapter(listener));
    }

    public void getIntroduce(String doctorId, final IntroduceCallback callback) {
        ResponseParser.post("/fd/doctor/introduce", params("doctor_id", doctorId), new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                // Each field falls back to an empty string, or to false for my_doctor, when its
                // key is missing.
                JSONObject o = reply.optJSONObject("result");
                RCFDDoctorIntroduceDTO dto = new RCFDDoctorIntroduceDTO();
                dto.doctorId = o.optString("doctor_id");
                dto.name = o.optString("name");
                dto.portrait = o.optString("portrait");
                dto.title = o.optString("title");
                dto.department = o.optString("department");
                dto.hospital = o.optString("hospital");
                dto.description = o.optString("description");
                dto.price = o.optString("price");
                dto.star = o.optString("star");
                dto.consultCount = o.optString("consult_count");
                dto.myDoctor = o.optBoolean("my_doctor");
                callback.onIntroduceLoaded(dto);
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                // IntroduceCallback gets no message or code on failure.
                callback.onError();
            }
        });
    }

    /** 我的家庭医生 */
    public void getFamilyDoctor(DoctorCallback callback) {
        // Posts no parameters; reading the reply is left to DoctorResponseAdapter.
        ResponseParser.post("/fd/doctor/family", params(), new DoctorResponseAdapter(callback));
    }

    /** 家庭医生服务 */
    public void getServiceInfo(final CommentCallback callback) {
        ResponseParser.post("/fd/service/info", params(), new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                JSONObject o = reply.optJSONObject("result");
                // service_valid defaults to false and the times to 0, so a reply lacking them
                // reads as no valid service with zero start and end.
                callback.onCommentLoaded(new ConsultSession(o.optBoolean("service_valid"),
                        o.optLong("start_time"), o.optLong("end_time"), o.optString("doctor_id")));
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                // Unlike the other error handlers written in this class, this one passes the code
                // and message on.
                callback.onError(code, message);
            }
        });
    }

    /** 视频咨询结束：服务端为 room_id 建一条咨询记录（记录 id 即 room_id） */
    public void finishConsult(String roomId, String doctorId, String consultType, String price, IRCPostListener listener) {
        // params pairs the strings in order, giving room_id, doctor_id, consult_type and price
        // entries.
        ResponseParser.post("/fd/consult/finish", params("room_id", roomId, "doctor_id", doctorId,
                "consult_type", consultType, "price", price), new PostResponseAdapter(listener));
    }

    /** 咨询记录 → DoctorRecord */
    public void getRecords(int pn, CommentListCallback callback) {
        // pn is sent as given, so the fragment's refresh asks for page 0 first; time comes back as
        // a long, 0 when absent.
        ResponseParser.post("/fd/record/list", params("pn", String.valueOf(pn)), list(callback, new ItemReader() {
            @Override
            public Object read(JSONObject o) {
                DoctorRecord record = new DoctorRecord();
                record.recordId = o.optString("record_id");
                record.portraitUrl = o.optString("portrait_url");
                record.name = o.optString("name");
                record.job = o.optString("job");
                record.desc = o.optString("desc");
                record.time = o.optLong("time");
                record.timeNote = o.optString("time_note");
                return record;
            }
        }));
    }

    public void getRecordDetail(String recordId, final DoctorCallback callback) {
        ResponseParser.post("/fd/record/detail", params("record_id", recordId), new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                JSONObject o = reply.optJSONObject("result");
                RecordDetailDTO dto = new RecordDetailDTO();
                dto.recordId = o.optString("record_id");
                dto.doctorId = o.optString("doctor_id");
                dto.doctorCode = o.optString("doctor_code");
                dto.doctorName = o.optString("doctor_name");
                dto.doctorPortrait = o.optString("doctor_portrait");
                dto.doctorTitle = o.optString("doctor_title");
                dto.doctorDepartment = o.optString("doctor_department");
                dto.startTime = o.optString("start_time");
                // Falls back to "--" rather than an empty string, so a missing end_time keeps the
                // DTO's not-finished marker.
                dto.endTime = o.optString("end_time", "--");
                dto.mediaUrl = o.optString("media_url");
                dto.myDoctor = o.optBoolean("my_doctor");
                dto.evaluated = o.optBoolean("evaluated");
                callback.onDoctorLoaded(dto);
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                callback.onError();
            }
        });
    }

    public void evaluate(BeanEvaluation bean, IRCPostListener listener) {
        // All fields come from the bean's toParams.
        ResponseParser.post("/fd/comment/add", params(bean), new PostResponseAdapter(listener));
    }

    /** 我写过的评价 → CommentDTO（result.comments） */
    public void getComments(int pn, CommentListCallback callback) {
        // Comments sit under result.comments, not result.list, so this call uses
        // CommentListResponseAdapter instead of list().
        ResponseParser.post("/fd/comment/list", params("pn", String.valueOf(pn)), new CommentListResponseAdapter(callback));
    }

    /**
     * Shared by getOrganizations; a missing type reads as 0.
     */
    private static OrganizationDTO organization(JSONObject o) {
        return new OrganizationDTO(o.optString("id"), o.optString("name"), o.optString("icon_url"),
                o.optString("desc"), o.optInt("type"));
    }

    /** 健康机构 → OrganizationDTO */
    public void getOrganizations(CommentListCallback callback) {
        ResponseParser.post("/fd/org/list", params(), list(callback, new ItemReader() {
            @Override
            public Object read(JSONObject o) {
                return organization(o);
            }
        }));
    }

    /** 机构详情：result 对象原样交给回调 */
    public void getOrganization(String orgId, final JsonCallback callback) {
        // Hands over result unparsed; it is null when the reply has no result object.
        ResponseParser.post("/fd/org/detail", params("org_id", orgId), json(callback));
    }

    /** 专家咨询记录 → RCHBPRecordListDTO */
    public void getHbpRecords(String orgId, int pn, CommentListCallback callback) {
        // Sends org_id together with the zero-based pn, so paging runs per organization.
        ResponseParser.post("/fd/hbp/record/list", params("org_id", orgId, "pn", String.valueOf(pn)), list(callback, new ItemReader() {
            @Override
            public Object read(JSONObject o) throws Exception {
                // This reader alone declares throws, since getJSONObject and getLong below can
                // throw JSONException; list() reports that as onError for the page.
                RCHBPRecordListDTO dto = new RCHBPRecordListDTO();
                // A missing question_id falls back to -1, matching the DTO default.
                dto.setQuestion_id(o.optInt("question_id", -1));
                dto.setStatus(o.optInt("status"));
                dto.setType(o.optInt("type"));
                dto.setSpeaker(o.optInt("speaker"));
                dto.setRecord(o.optString("record"));
                dto.setImg_url(o.optString("img_url"));
                dto.setIcon(o.optString("icon"));
                dto.setUpdate_time(o.optLong("update_time"));
                dto.setOrg_id(o.optString("org_id"));
                ArrayList<RCHBPRecordListDTO.SicksDTO> sicks = new ArrayList<>();
                JSONArray array = o.optJSONArray("sicks");
                // The null check lets a record without sicks end with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject s = array.getJSONObject(i);
                    RCHBPRecordListDTO.SicksDTO sick = new RCHBPRecordListDTO.SicksDTO();
                    // getLong, unlike the opt calls, fails on a missing sick_id instead of
                    // defaulting.
                    sick.setSick_id(s.getLong("sick_id"));
                    sick.setSick_name(s.optString("sick_name"));
                    sick.setChoose(s.optInt("choose"));
                    sick.setQuestionnaire_id(s.optInt("questionnaire_id", -1));
                    sicks.add(sick);
                }
                dto.setSicks(sicks);
                return dto;
            }
        }));
    }

    /** 保存一条文字或图片记录 */
    public void saveRecord(BeanGetQuestionId bean, IRCPostListener listener) {
        // Same endpoint as askQuestion; here the reply is only passed to the plain listener.
        ResponseParser.post("/fd/hbp/record/save", params(bean), new PostResponseAdapter(listener));
    }

    /**
     * 为就诊人提问（question_id -1 的首条记录）：成功时以 onError(新问题 id, 专家回复) 交回，失败时提示并交回 (-1, "")
     */
    public void askQuestion(BeanGetQuestionId bean, final ErrorCallback callback) {
        // onStart fires before the post is issued.
        callback.onStart();
        ResponseParser.post("/fd/hbp/record/save", params(bean), new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                JSONObject o = reply.optJSONObject("result");
                // Success is reported through onError with the new question id and the expert
                // reply; a result without question_id gives -1, the same id the failure branch
                // sends.
                callback.onError(o.optInt("question_id", -1), o.optString("reply"));
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                // Failure sends -1 and an empty reply; the server message and code are not passed
                // on.
                callback.onError(-1, "");
            }
        });
    }

    public void endConsult(String questionId, String orgId, IRCPostListener listener) {
        // Both ids go as strings; the reply reaches the listener through PostResponseAdapter.
        ResponseParser.post("/fd/hbp/question/end", params("question_id", questionId, "org_id", orgId), new PostResponseAdapter(listener));
    }

    /** 添加就诊人：result {user_id, name} */
    public void addSick(String name, String sex, String birthday, JsonCallback callback) {
        // name, sex and birthday are sent as given strings; json() passes result to the callback
        // unparsed.
        ResponseParser.post("/fd/sick/add", params("name", name, "sex", sex, "birthday", birthday), json(callback));
    }

    /** 健康问卷：result {questionnaire, title, answer} */
    public void getQuestionnaire(String otherUser, JsonCallback callback) {
        // Sends otherUser as other_user; json() hands result over unparsed.
        ResponseParser.post("/fd/questionnaire/get", params("other_user", otherUser), json(callback));
    }

    public void submitQuestionnaire(BeanGetQuestionnaieDetails bean, IRCPostListener listener) {
        // The answers come from the bean's toParams.
        ResponseParser.post("/fd/questionnaire/submit", params(bean), new PostResponseAdapter(listener));
    }

    /**
     * Shared by calls that want the raw result: success passes result, or null when the reply has
     * none, and failure calls onError without details.
     */
    private static IResponseData json(final JsonCallback callback) {
        return new IResponseData() {
            @Override
            public void getDataSucceedListener(JSONObject reply) {
                callback.onJsonLoaded(reply.optJSONObject("result"));
            }

            @Override
            public void getDataErrorListener(String message, int code) {
                callback.onError();
            }
        };
    }
}
