// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generated for
// layout fragment_sub_medicine: one property per id the code uses, looked up in the fragment's view.
// The plugin's last release (1.7.22) is built against the shaded embeddable compiler
// (org.jetbrains.kotlin.com.intellij), which kotlin-maven-plugin 1.9.22 does not run.
package kotlinx.android.synthetic.main.fragment_sub_medicine

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kr.lorrolin.efilcarem.doctoranswer.R

val Fragment.layout_network_check: LinearLayout
    get() = requireView().findViewById(R.id.layout_network_check)!!

val Fragment.layout_server_check: LinearLayout
    get() = requireView().findViewById(R.id.layout_server_check)!!

val Fragment.layout_no_data: LinearLayout
    get() = requireView().findViewById(R.id.layout_no_data)!!

val Fragment.report_detail_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.report_detail_recycler_view)!!
