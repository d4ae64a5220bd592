/*
 * Shows a paged list of medication entries and a medication graph, both fetched from the server
 * each time the fragment resumes. onResume resets the page counter, installs a fresh adapter and
 * list listeners, then sends the first list request and the graph request. After that, the scroll
 * listener asks for further pages. offset grows by one per non-empty page, and the loading flag
 * keeps page requests from overlapping. Both requests go through ValleyMgr with a wait dialog, and
 * any error sends the user to the login screen.
 */
package app.bloodpressure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import json.JsonMapper
import kotlinx.android.synthetic.main.fragment_sub_medicine.*
import kr.lorrolin.aftercare.common.network.ValleyMgr
import kr.lorrolin.aftercare.common.network.Constant
import kr.lorrolin.aftercare.common.network.response.GetMedicineGraphResponse
import kr.lorrolin.aftercare.common.network.response.GetMedicineResponse
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity
import kr.lorrolin.efilcarem.doctoranswer.R
import logging.Logger
import app.net.ApiRequest
import util.AppLog

class MedicineReportFragment : Fragment() {
    /**
     * Sent as the offset query value. It goes up by one after each non-empty response, so it is 2
     * once two pages have arrived. Every resume sets it back to 0.
     */
    var offset: Int = 0
    /** True while a list page request is on its way, so scrolling sends no second one. */
    private var loading = false
    /**
     * A new, empty adapter replaces the old one on every resume. Its disposables are disposed in
     * onDestroy.
     */
    lateinit var recyclerViewAdapter: MedicineAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sub_medicine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // recyclerViewAdapter is lateinit and assigned only in setupRecyclerView, which a fragment
        // destroyed before its first resume never ran.
        if (::recyclerViewAdapter.isInitialized) recyclerViewAdapter.disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three status layouts start hidden. Only loadReports shows one of them,
        // layout_no_data, and only when no entries have arrived.
        layout_network_check.visibility = View.GONE
        layout_server_check.visibility = View.GONE
        layout_no_data.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Order matters. The offset is reset before loadReports so the first request asks for
        // offset 0. The adapter is set up before either request so their listeners find
        // recyclerViewAdapter assigned.
        resetOffset()
        setupRecyclerView()
        loadReports()
        requestMedicineGraph()
    }

    fun resetOffset() {
        offset = 0
    }

    private fun setupRecyclerView() {
        // Because a new adapter is created here, pages loaded before a pause are dropped and
        // reloaded from the first page.
        recyclerViewAdapter = MedicineAdapter()
        // set adapter to recycler view
        report_detail_recycler_view.layoutManager = LinearLayoutManager(report_detail_recycler_view.context)
        report_detail_recycler_view.adapter = recyclerViewAdapter
        // The list view outlives resumes: the previous resume's divider and scroll listener go
        // before new ones are added.
        report_detail_recycler_view.clearOnScrollListeners()
        while (report_detail_recycler_view.itemDecorationCount > 0) report_detail_recycler_view.removeItemDecorationAt(0)
        // decorations for recycler view
        ContextCompat.getDrawable(
            report_detail_recycler_view.context,
            R.drawable.divider_report_detail
        )?.let {
            val itemDecor = DividerItemDecoration(
                report_detail_recycler_view.context,
                DividerItemDecoration.VERTICAL
            )
            itemDecor.setDrawable(it)
            report_detail_recycler_view.addItemDecoration(itemDecor)
        }
        // listener for pagination scroll
        report_detail_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because setupRecyclerView sets a LinearLayoutManager just above.
                val layoutManager: LinearLayoutManager =
                    report_detail_recycler_view.layoutManager as LinearLayoutManager
                val lastItemPosition: Int =
                    layoutManager.findLastVisibleItemPosition()
                // Fires when the last visible position is the adapter's final item, requesting the
                // next page unless one is already on its way. An empty list shows no item.
                if (!loading && lastItemPosition != RecyclerView.NO_POSITION && lastItemPosition == recyclerViewAdapter.itemCount - 1) {
                    loadReports()
                }
            }
        })
    }

    private fun requestMedicineGraph() {
        // The graph URL carries no offset or limit, so the graph is requested once per resume and
        // is not paged.
        val url = Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_MEDICATION_GRAPH
        Logger.log("NETWORK, request url : $url")
        val request: ApiRequest =
            object : ApiRequest(Request.Method.GET, url, Response.Listener {
                // The response may arrive after the fragment has left its activity or lost its
                // view; returning here skips all view access.
                if (activity?.isDestroyed != false) {
                    return@Listener
                }
                // The wait dialog is hidden before the view check. A fragment whose view is gone
                // still closes it while its activity lives.
                ValleyMgr.getInstant().hideWaitDialog()
                if (view == null) return@Listener
                val response: GetMedicineGraphResponse =
                    JsonMapper().fromJson(it, GetMedicineGraphResponse::class.java)
                // A null entity leaves the adapter and the no-data layout as they were.
                if (response.entity != null) {
                    layout_no_data.visibility = View.GONE
                    recyclerViewAdapter.setMedicineGraph(response.entity)
                    recyclerViewAdapter.notifyDataSetChanged()
                }
            }, Response.ErrorListener {
                it.printStackTrace()
                ValleyMgr.getInstant().hideWaitDialog()
                // Every error, not only an expired session, shows the session alert and moves to
                // LoginActivity, unless the fragment has left its activity.
                if (activity?.isDestroyed == false) AppLog.showMoveDialog(
                    requireActivity(),
                    LoginActivity::class.java,
                    R.string.network_session_time_over,
                    R.string.text_Confirm
                )

            }) {}

        ValleyMgr.getInstant().addAndShowWaitDialog(request, requireActivity(), R.style.BlankDialog)
    }

    fun loadReports() {
        // Example: with offset 2 the URL ends in ?offset=2&limit=30.
        val url = Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_MEDICATION + "?offset=$offset&limit=30"
        Logger.log("NETWORK, request url : $url")
        val request: ApiRequest =
            object : ApiRequest(Request.Method.GET, url, Response.Listener {
                // loading is cleared before the destroyed check. A response arriving after the
                // activity is gone still leaves this flag false.
                loading = false
                if (activity?.isDestroyed != false) {
                    return@Listener
                }
                ValleyMgr.getInstant().hideWaitDialog()
                if (view == null) return@Listener
                val response: GetMedicineResponse =
                    JsonMapper().fromJson(it, GetMedicineResponse::class.java)
                // An empty page shows layout_no_data only when the adapter holds no entries yet.
                // offset does not move, so the next scroll to the end asks for the same offset
                // again.
                if (response.entities == null || response.entities!!.isEmpty()) {
                    if (recyclerViewAdapter.medications.isNullOrEmpty()) {
                        layout_no_data.visibility = View.VISIBLE
                    }
                } else {
                    // Only a non-empty page moves the offset forward. The entries are appended to
                    // the ones already in the adapter.
                    offset++
                    layout_no_data.visibility = View.GONE
                    recyclerViewAdapter.addMedications(response.entities)
                    recyclerViewAdapter.notifyDataSetChanged()
                }
            }, Response.ErrorListener {
                // Cleared on error as well, so a later scroll can still send another page request.
                loading = false
                it.printStackTrace()
                ValleyMgr.getInstant().hideWaitDialog()
                if (activity?.isDestroyed == false) AppLog.showMoveDialog(
                    requireActivity(),
                    LoginActivity::class.java,
                    R.string.network_session_time_over,
                    R.string.text_Confirm
                )

            }) {}

        // Set just before the request is queued. Each of the two listeners clears it when the
        // answer or error arrives.
        loading = true
        ValleyMgr.getInstant().addAndShowWaitDialog(request, requireActivity(), R.style.BlankDialog)
    }
}
