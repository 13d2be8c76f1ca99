/*
 * Turns a server error code into a readable Arabic message for the user, with a generic fallback
 * for anything it does not recognise.
 */
package com.ixdevan.eaonye.data.remote

/**
 * ترجمة رموز أخطاء السيرفر (`{ok:false, error:"code"}`) إلى رسائل عربية مقروءة.
 */
object ServerErrorMapper {

    /**
     * The code is trimmed and lowercased before matching, so " Scope_Denied " still gets the scope
     * message. Null, blank or unknown codes all fall to the generic "try later" message.
     */
    fun toUserMessage(errorCode: String?): String = when (errorCode?.trim()?.lowercase()) {
        "invalid_activation_code" ->
            "رمز التفعيل غير صحيح — تأكد من الرمز وحاول مجدداً."
        "code_already_used" ->
            "رمز التفعيل هذا مستعمل مسبقاً."
        "workspace_limit_reached" ->
            "تم الوصول إلى الحد الأقصى لمساحات العمل في الباقة المجانية."
        "scope_denied" ->
            "لا يمكنك التعديل خارج النطاق المسموح لك."
        "action_denied" ->
            "هذه الصلاحية غير مفعّلة لك — راجع مالك المساحة"
        "member_disabled" ->
            "تم تعطيل صلاحية الكتابة لحسابك — يمكنك العرض فقط."
        else -> "تعذّر تنفيذ الإجراء — حاول لاحقاً"
    }
}
