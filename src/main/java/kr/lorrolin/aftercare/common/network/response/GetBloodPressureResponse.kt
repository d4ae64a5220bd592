/*
 * Holds blood pressure readings received from the network, each with optional systolic, diastolic
 * and pulse values and extra details. Helper methods turn a reading's fields into Korean display
 * labels. getWhenTime parses the date string and picks a morning or evening label by its hour.
 * Extra maps its numeric flags and diagnosis list to text.
 */
package kr.lorrolin.aftercare.common.network.response

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class GetBloodPressureResponse(
    val entities: List<BloodPressure>?
){
    data class BloodPressure(
        val systolic: Systolic? = null,
        val diastolic: Diastolic? = null,
        val date: String? = null,
        val pulseRate: PulseRate? = null,
        val extra: Extra? = null,
        val id: String? = null,
        val recordkey: String? = null
    ) {
        fun getWhenTime(): String {
            // Z parses RFC 822 offsets such as +0900. A missing date, or one in another form such
            // as +09:00, has no label and gives an empty string.
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.KOREAN)

            val measuredTime = df.parse(this.date ?: "", ParsePosition(0)) ?: return ""
            val calendar = Calendar.getInstance()
            calendar.time = measuredTime

            // The hour is read in the device's default time zone, because Calendar.getInstance()
            // uses it. For example, 13:59 gives "아침", while 14:00 and any later hour give "저녁".
            return if (calendar.get(Calendar.HOUR_OF_DAY) < 14) {
                "아침"
            } else {
                "저녁"
            }
        }
    }

    data class Systolic(
        val value: Float? = 0f,
        val unit: String? = ""
    )
    data class Diastolic(
        val value: Float? = 0f,
        val unit: String? = ""
    )
    data class PulseRate(
        val value: Float? = 0f,
        val unit: String? = ""
    )
    data class Extra(
        val medication: Int? = 0,
        val meal: Int? = 0,
        var diagnosis: List<String>? = null,
        var etc: String? = ""
    ){
        fun getDiagnosisText(): String {
            return diagnosis?.joinToString(", ") ?: ""
        }

        fun getMedicationText(): String {
            // A null medication also counts as taken, since null == 0 is false, and so does any
            // non-zero value. getMealText treats meal the same way.
            return if (medication == 0) "미복용" else "복용"
        }

        fun getMealText(): String {
            return if (meal == 0) "식전" else "식후"
        }
    }
}
