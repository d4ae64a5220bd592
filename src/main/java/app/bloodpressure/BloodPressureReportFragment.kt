/*
 * Shows a paged list of blood pressure reports together with a graph, both fetched over HTTP
 * through ValleyMgr and drawn by one BloodPressureAdapter. Each onResume resets the page offset,
 * installs a fresh adapter and scroll listener, then requests the first list page and the graph.
 * The scroll listener asks for the next page whenever the last row becomes visible. The offset,
 * loading flag and adapter are shared by the listener and both response handlers. Any request
 * error shows a session-expired dialog that moves to LoginActivity.
 */
package app.bloodpressure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import json.JsonMapper
import com.android.volley.Request
import com.android.volley.Response
import app.net.ApiRequest
import kr.lorrolin.aftercare.common.network.ValleyMgr
import kr.lorrolin.aftercare.common.network.Constant
import kr.lorrolin.aftercare.common.network.response.GetBloodPressureGraphResponse
import kr.lorrolin.aftercare.common.network.response.GetBloodPressureResponse
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity
import kr.lorrolin.efilcarem.doctoranswer.R
import util.AppLog
import logging.Logger

class BloodPressureReportFragment : Fragment() {
    /**
     * Replaced on every resume; both response handlers write rows and the graph into whichever
     * instance is current.
     */
    lateinit var recyclerViewAdapter: BloodPressureAdapter
    /**
     * Sent as the offset query value and raised by one only after a page that had entries, so
     * after two non-empty pages the next request sends offset=2.
     */
    var offset = 0
    /** True while a list page request is on its way, so scrolling sends no second one. */
    private var loading = false

    /**
     * All three status layouts start hidden; only layout_no_data is shown again later, by the list
     * and graph handlers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.layout_network_check).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_server_check).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sub_blood_pressure, container, false)
    }

    override fun onDestroy() {
        // The adapter exists only once onResume has run.
        if (::recyclerViewAdapter.isInitialized) recyclerViewAdapter.disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // The offset must be back at 0 before loadReports builds its URL, or the refreshed list
        // would start mid-way.
        resetOffset()

        // Must run before loadReports and requestGraph, whose handlers write into
        // recyclerViewAdapter.
        setUpRecyclerView()

        loadReports()

        requestGraph()
    }

    private fun setUpRecyclerView() {
        // A new adapter starts empty, so rows from earlier resumes are not kept when page 0 is
        // loaded again.
        recyclerViewAdapter = BloodPressureAdapter()
        recyclerViewAdapter.setFragment(this)

        requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).context)
        requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).adapter =
            recyclerViewAdapter

        // The list view outlives resumes: the previous resume's divider and scroll listener go
        // before new ones are added.
        requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).clearOnScrollListeners()
        while (requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).itemDecorationCount > 0)
            requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).removeItemDecorationAt(0)

        val drawable = ContextCompat.getDrawable(requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).context, R.drawable.divider_report_detail)
        drawable?.let {
            val divider = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).context, DividerItemDecoration.VERTICAL)
            divider.setDrawable(it)
            requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).addItemDecoration(divider)
        }

        requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Cast holds because setUpRecyclerView always installs a LinearLayoutManager on
                // this view.
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.report_detail_recycler_view).layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition()

                // Load the next page once the last item is visible, unless one is already on its
                // way; an empty list shows none
                if (!loading && lastPosition != RecyclerView.NO_POSITION && lastPosition == recyclerViewAdapter.itemCount - 1) {
                    loadReports()
                }
            }
        })
    }

    fun loadReports() {
        // With offset 0 the query is "?offset=0&limit=30", so each page asks for at most 30
        // entries.
        val url = Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_BLOODPRESSURE + "?offset=$offset&limit=30"

        Logger.debug("NETWORK, request url : $url")

        val request = object : ApiRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->
            loading = false
            // The reply may arrive after the fragment left its activity or lost its view.
            if (activity?.isDestroyed != false) {
                return@Listener
            }

            // The wait dialog is dismissed only while the activity is alive.
            ValleyMgr.getInstant().hideWaitDialog()
            // requireView throws without a view, so a reply that arrives after onDestroyView stops
            // here.
            if (view == null) return@Listener

            val data = JsonMapper().fromJson(response, GetBloodPressureResponse::class.java)
            // An empty page leaves offset unchanged, so the next scroll to the bottom asks for the
            // same offset again; the no-data layout appears only when the adapter holds no rows at
            // all.
            if (data.entities.isNullOrEmpty()) {
                if (recyclerViewAdapter.bloodPressures.isNullOrEmpty())
                    requireView().findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
            } else {
                offset++
                requireView().findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                // The isNullOrEmpty check above rules out null here.
                recyclerViewAdapter.addBloodPressures(data.entities!!)
                recyclerViewAdapter.notifyDataSetChanged()
            }
            },
            Response.ErrorListener { error ->
                loading = false
                error.printStackTrace()

                ValleyMgr.getInstant().hideWaitDialog()

                // Every request error is treated as an expired session: an alert is shown, then
                // the app moves to LoginActivity, unless the fragment has left its activity.
                if (activity?.isDestroyed == false)
                    AppLog.showMoveDialog(requireActivity(), LoginActivity::class.java, R.string.network_session_time_over, R.string.text_Confirm)
            }) {
        }

        // Set before the request is handed over and cleared first thing in either listener, so the
        // scroll listener sends at most one list request at a time.
        loading = true
        // Hands the request to ValleyMgr together with the host activity and a dialog style; each
        // listener calls hideWaitDialog when a reply comes back.
        ValleyMgr.getInstant().addAndShowWaitDialog(
                request,
                requireActivity(),
                R.style.BlankDialog)
    }

    fun resetOffset() {
        offset = 0
    }

    /**
     * The graph request has no paging and does not touch offset or loading, so it can run while a
     * list page is still on its way.
     */
    fun requestGraph() {
        Logger.debug("NETWORK, request url : " + Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_BLOODPRESSURE_GRAPH)

        val request = object : ApiRequest(Request.Method.GET, Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_BLOODPRESSURE_GRAPH,
                Response.Listener<String> { response ->
                    if (activity?.isDestroyed != false) {
                        return@Listener
                    }

                    ValleyMgr.getInstant().hideWaitDialog()
                    if (view == null) return@Listener

                    val data = JsonMapper().fromJson(response, GetBloodPressureGraphResponse::class.java)
                    // A null graph entity leaves the adapter unchanged.
                    if (data.entity != null) {
                        // A graph counts as data, so the no-data layout is hidden even while the
                        // list is empty.
                        requireView().findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                        recyclerViewAdapter.setGraph(data.entity)
                        recyclerViewAdapter.notifyDataSetChanged()
                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()

                    ValleyMgr.getInstant().hideWaitDialog()

                    // Same handling as the list request: any error leads to the session-expired
                    // dialog unless the activity is gone.
                    if (activity?.isDestroyed == false)
                        AppLog.showMoveDialog(requireActivity(), LoginActivity::class.java, R.string.network_session_time_over, R.string.text_Confirm)
                }) {
        }

        ValleyMgr.getInstant().addAndShowWaitDialog(
                request,
                requireActivity(),
                R.style.BlankDialog)
    }
}
