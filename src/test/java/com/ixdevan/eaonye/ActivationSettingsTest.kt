package com.ixdevan.eaonye

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.local.PlanType
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.domain.BackupSerializer
import com.ixdevan.eaonye.domain.ExportManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ActivationSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private val wait = 20_000L

    @Before fun setUp() = TestSupport.reset()
    @After fun tearDown() = server.shutdown()

    private fun useServer(response: MockResponse): String {
        server.enqueue(response)
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("").toString().trimEnd('/')
    }

    /** Starts the app, opens [item] from the drawer and runs [body] with the activity. */
    private fun openFromDrawer(item: String, body: (Activity) -> Unit) {
        ActivityScenario.launch<MainActivity>(Intent(TestSupport.context, MainActivity::class.java)).use { scenario ->
            compose.onNodeWithContentDescription("القائمة").performClick()
            compose.onNodeWithText(item).performClick()
            var activity: Activity? = null
            scenario.onActivity { activity = it }
            body(activity!!)
        }
    }

    /** Answers the document picker the screen just started with a content URI backed by [file]. */
    private fun pick(activity: Activity, file: File) {
        val uri = Uri.parse("content://test.documents/${file.name}")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        shadowOf(activity.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun plan() = runBlocking { TestSupport.repository().getWorkspace("personal_local").planType }

    @Test fun blankAndRefusedCodesShowErrorsAndKeepFree() {
        val url = useServer(MockResponse().setResponseCode(400).setBody("""{"ok":false,"error":"invalid_activation_code"}"""))
        runBlocking { AppPreferences(TestSupport.context).setServerBaseUrl(url) }
        openFromDrawer("التفعيل") {
            compose.waitForText("الباقة: مجاني")
            compose.onNodeWithText("تفعيل الرمز").performClick()
            compose.waitForText("يرجى إدخال رمز التفعيل")
            assertEquals(0, server.requestCount)
            compose.onNodeWithText("رمز التفعيل").performTextInput("BAD-CODE")
            compose.onNodeWithText("تفعيل الرمز").performClick()
            compose.waitForText("رمز التفعيل غير صحيح", substring = true, timeoutMillis = wait)
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/server_redeem_code", request.path)
            assertEquals(true, request.body.readUtf8().contains("BAD-CODE"))
            assertEquals(PlanType.FREE, plan())
        }
    }

    @Test fun redeemFromSettingsWithoutServerSaysNotConfigured() = openFromDrawer("الإعدادات") {
        compose.onNodeWithText("الانتقال إلى التفعيل").performClick()
        compose.onNodeWithText("رمز التفعيل").performTextInput("ANY-CODE")
        compose.onNodeWithText("تفعيل الرمز").performClick()
        compose.waitForText("عقد الخادم غير مفعّل", substring = true, timeoutMillis = wait)
    }

    @Test fun acceptedCodeShowsConfirmationAndNewPlan() {
        val expiry = 1_893_456_000_000L
        val url = useServer(MockResponse().setBody(
            """{"ok":true,"data":{"workspaceId":"personal_local","planType":"PRO","readingCredits":500,"proExpiresAt":$expiry}}"""))
        runBlocking { AppPreferences(TestSupport.context).setServerBaseUrl(url) }
        openFromDrawer("التفعيل") {
            compose.onNodeWithText("رمز التفعيل").performTextInput("GOOD-CODE")
            compose.onNodeWithText("تفعيل الرمز").performClick()
            compose.waitForText("تم تفعيل مساحة العمل بنجاح", timeoutMillis = wait)
            compose.waitForText("الباقة: PRO")
            compose.waitForText("رصيد القراءات: 500")
            compose.waitForText(ExportManager.formatDate(expiry), substring = true)
        }
    }

    @Test fun syncNowPushesBackupToSavedServer() {
        val url = useServer(MockResponse().setBody("""{"ok":true,"data":{}}"""))
        openFromDrawer("الإعدادات") {
            compose.onNodeWithText("مزامنة الآن").performClick()
            compose.waitForText("عقد الخادم غير مفعّل", substring = true, timeoutMillis = wait)
            compose.onNodeWithText("عنوان الخادم").performTextInput(url)
            compose.onNodeWithText("حفظ العنوان").performClick()
            compose.waitForText("تم حفظ عنوان الخادم")
            compose.onNodeWithText("مزامنة الآن").performClick()
            compose.waitForText("تمت المزامنة بنجاح", timeoutMillis = wait)
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/sync_push", request.path)
            val body = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
            assertEquals("personal_local", body["workspace_id"]!!.jsonPrimitive.content)
            assertEquals("personal_local", BackupSerializer.decode(body["payload"]!!.jsonPrimitive.content).workspace.id)
        }
    }

    @Test fun exportThenImportRestoresDeletedRowsAndKeepsPlan() {
        val repo = TestSupport.repository()
        val dao = IxdevanDatabase.getInstance(TestSupport.context).propertyDao()
        runBlocking { repo.saveProperty("personal_local", null, "بيت الاختبار", PropertyType.HOME, "", "") }
        val file = File(TestSupport.context.cacheDir, "backup.json")
        openFromDrawer("الإعدادات") { activity ->
            compose.onNodeWithText("تصدير نسخة احتياطية").performClick()
            pick(activity, file)
            compose.waitForText("تم حفظ النسخة الاحتياطية", timeoutMillis = wait)
            // A backup edited to claim PRO must not change the local plan.
            file.writeText(file.readText().replaceFirst("\"name\"", "\"planType\": \"PRO\", \"name\""))
            val property = runBlocking { dao.getActiveSync("personal_local").single() }
            runBlocking { repo.softDeleteProperty(property) }
            compose.onNodeWithText("استيراد نسخة احتياطية").performClick()
            pick(activity, file)
            compose.waitForText("تم استيراد النسخة الاحتياطية", timeoutMillis = wait)
            assertEquals(listOf(property.id), runBlocking { dao.getActiveSync("personal_local") }.map { it.id })
            assertEquals(PlanType.FREE, plan())
        }
    }

    @Test fun garbageImportShowsError() {
        val file = File(TestSupport.context.cacheDir, "garbage.json").apply { writeText("not a backup") }
        openFromDrawer("الإعدادات") { activity ->
            compose.onNodeWithText("استيراد نسخة احتياطية").performClick()
            pick(activity, file)
            compose.waitForText("تعذّر قراءة ملف النسخة الاحتياطية", substring = true, timeoutMillis = wait)
        }
    }
}
