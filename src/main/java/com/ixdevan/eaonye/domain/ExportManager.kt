package com.ixdevan.eaonye.domain

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import org.dhatim.fastexcel.Workbook
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.DeflaterOutputStream

/** Number and date formatting, invoices, and meter statements (PDF and Excel) in Downloads. */
object ExportManager {

    private val dateFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd")

    /** Two decimals at most, trailing zeros dropped: 12.50 -> "12.5", 3.0 -> "3". */
    fun formatNumber(value: Double): String =
        String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.')

    fun formatDate(millis: Long): String =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(dateFormat)

    fun buildInvoiceText(
        property: PropertyEntity?,
        meter: MeterEntity,
        lastReading: ReadingEntity?,
        balance: MeterBalanceSummary,
        tenantSnapshot: TenantEntity?,
    ): String = buildString {
        appendLine("فاتورة عداد ${meter.type.labelAr}")
        property?.let { appendLine("العقار: ${it.name}") }
        tenantSnapshot?.let { appendLine("المستأجر: ${it.name}") }
        appendLine("العداد: ${meter.name} • رقم: ${meter.meterNumber.ifBlank { "—" }}")
        lastReading?.let {
            appendLine("آخر قراءة: ${formatNumber(it.value)} ${meter.type.unitAr} بتاريخ ${formatDate(it.date)}")
            appendLine("الاستهلاك: ${formatNumber(it.consumption)} ${meter.type.unitAr} • التكلفة: ${formatNumber(it.cost)}")
        }
        appendLine("إجمالي التكلفة: ${formatNumber(balance.totalCost)}")
        appendLine("إجمالي المدفوع: ${formatNumber(balance.totalPaid)}")
        append("المتبقّي: ${formatNumber(balance.remaining)}")
    }

    /**
     * Opens WhatsApp with the text (to the phone when there is one) when an app takes the intent;
     * otherwise copies the text to the clipboard. Returns the message shown to the user.
     */
    fun sendInvoiceViaWhatsAppOrCopy(context: Context, phone: String?, text: String): String {
        val digits = phone.orEmpty().filter { it.isDigit() }
        val intent = if (digits.isEmpty()) {
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits?text=${Uri.encode(text)}"))
        }.setPackage("com.whatsapp").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            return "تم فتح واتساب لإرسال الفاتورة"
        }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("الفاتورة", text))
        return "واتساب غير متوفر — تم نسخ الفاتورة إلى الحافظة"
    }

    /** The statement as one page image per 40 lines, drawn with Android's Canvas, in a PDF file. */
    fun exportStatementPdf(
        context: Context,
        propertyName: String,
        meter: MeterEntity,
        monthFilter: String,
        readings: List<ReadingEntity>,
        payments: List<PaymentEntity>,
        balance: MeterBalanceSummary,
    ): File {
        val lines = statementRows(propertyName, meter, monthFilter, readings, payments, balance)
            .map { row -> row.joinToString("   ") { if (it is Double) formatNumber(it) else it.toString() } }
        val pages = lines.chunked(LINES_PER_PAGE).map { drawPage(it) }
        val file = downloadsFile(meter, monthFilter, "pdf")
        FileOutputStream(file).use { writePdf(it, pages) }
        return file
    }

    fun exportStatementXlsx(
        propertyName: String,
        meter: MeterEntity,
        monthFilter: String,
        readings: List<ReadingEntity>,
        payments: List<PaymentEntity>,
        balance: MeterBalanceSummary,
    ): File {
        val file = downloadsFile(meter, monthFilter, "xlsx")
        FileOutputStream(file).use { out ->
            val workbook = Workbook(out, "Ixdevan", "1.0")
            val sheet = workbook.newWorksheet("كشف الحساب")
            statementRows(propertyName, meter, monthFilter, readings, payments, balance).forEachIndexed { r, row ->
                row.forEachIndexed { c, cell ->
                    if (cell is Number) sheet.value(r, c, cell) else sheet.value(r, c, cell.toString())
                }
            }
            workbook.finish()
        }
        return file
    }

    /** The statement's rows: header, readings, payments and totals. */
    private fun statementRows(
        propertyName: String,
        meter: MeterEntity,
        monthFilter: String,
        readings: List<ReadingEntity>,
        payments: List<PaymentEntity>,
        balance: MeterBalanceSummary,
    ): List<List<Any>> {
        val unit = meter.type.unitAr
        return buildList {
            add(listOf("كشف حساب العداد"))
            add(listOf("العقار", propertyName))
            add(listOf("العداد", "${meter.name} (${meter.type.labelAr}) رقم ${meter.meterNumber}"))
            add(listOf("الفترة", monthFilter))
            add(listOf("القراءات"))
            add(listOf("التاريخ", "القراءة ($unit)", "الاستهلاك", "التكلفة"))
            readings.forEach { add(listOf(formatDate(it.date), it.value, it.consumption, it.cost)) }
            add(listOf("المدفوعات"))
            add(listOf("التاريخ", "المبلغ", "طريقة الدفع", "ملاحظات"))
            payments.forEach { add(listOf(formatDate(it.date), it.amount, it.method.labelAr, it.notes)) }
            add(listOf("إجمالي التكلفة", balance.totalCost))
            add(listOf("إجمالي المدفوع", balance.totalPaid))
            add(listOf("المتبقّي", balance.remaining))
        }
    }

    private fun downloadsFile(meter: MeterEntity, monthFilter: String, extension: String): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        val safeName = meter.name.replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
        return File(dir, "كشف_${safeName}_${monthFilter}_${System.currentTimeMillis()}.$extension")
    }

    private const val PAGE_W = 595
    private const val PAGE_H = 842
    private const val SCALE = 2
    private const val LINES_PER_PAGE = 40

    /** One A4 page at twice its point size: black right-aligned text on white. */
    private fun drawPage(lines: List<String>): Bitmap {
        val bitmap = Bitmap.createBitmap(PAGE_W * SCALE, PAGE_H * SCALE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 11f * SCALE
            textAlign = Paint.Align.RIGHT
        }
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, (PAGE_W - 40f) * SCALE, (60f + i * 18f) * SCALE, paint)
        }
        return bitmap
    }

    /** A PDF of one page per bitmap, each page showing its bitmap as a Flate-compressed RGB image. */
    private fun writePdf(out: FileOutputStream, pages: List<Bitmap>) {
        val buf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: ByteArray) {
            offsets += buf.size()
            buf.write("${offsets.size} 0 obj\n".toByteArray())
            buf.write(body)
            buf.write("\nendobj\n".toByteArray())
        }
        buf.write("%PDF-1.4\n".toByteArray())
        val kids = pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>".toByteArray())
        pages.forEachIndexed { i, bitmap ->
            val page = 3 + i * 3
            obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $PAGE_W $PAGE_H] " +
                "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>").toByteArray())
            val content = "q $PAGE_W 0 0 $PAGE_H 0 0 cm /Im0 Do Q"
            obj("<< /Length ${content.length} >>\nstream\n$content\nendstream".toByteArray())
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val raw = ByteArray(pixels.size * 3)
            pixels.forEachIndexed { k, p ->
                raw[k * 3] = (p shr 16).toByte(); raw[k * 3 + 1] = (p shr 8).toByte(); raw[k * 3 + 2] = p.toByte()
            }
            val rgb = ByteArrayOutputStream()
            DeflaterOutputStream(rgb).use { it.write(raw) }
            val image = rgb.toByteArray()
            obj(("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>\nstream\n")
                .toByteArray() + image + "\nendstream".toByteArray())
        }
        val xref = buf.size()
        buf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { buf.write(String.format(Locale.ROOT, "%010d 00000 n \n", it).toByteArray()) }
        buf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        buf.writeTo(out)
    }
}
