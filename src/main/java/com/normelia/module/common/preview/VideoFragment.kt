/*
 * Plays one attachment's video as a page of the preview pager. Playback starts through onVisible,
 * once the view has been created and the page is visible to the user; whichever of initData and
 * setUserVisibleHint sees both conditions first calls it. onDownloadSuccess stores the downloaded
 * path and calls initPlayer as well. initPlayer creates a Player, plays the attachment's url
 * through the application proxy and wires the portrait and landscape buttons. Lifecycle callbacks
 * pass resume and pause on to the player view, release the view in onDestroyView and shut the
 * player down in onDestroy.
 */
package com.normelia.module.common.preview

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jcodeing.kmedia.Player
import com.jcodeing.kmedia.exo.ExoMediaPlayer
import com.normelia.module.common.R
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.widget.kmedia.AttachLandCtrlLayer
import com.normelia.module.common.widget.kmedia.AttachPortCtrlLayer
import com.normelia.module.common.widget.kmedia.PlayerView

class VideoFragment : DownloadFragment() {
    companion object {
        private const val ARG_ATTACH = "arg_attach"
        /**
         * The attachment is stored in the arguments and read back in onVisible.
         */
        fun newInstance(paramAttach: ParamAttach): Fragment {
            val fragment = VideoFragment()
            val args = Bundle()
            args.putParcelable(ARG_ATTACH, paramAttach)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setContent(): Int {
        return R.layout.fragment_video
    }

    protected var visible: Boolean = false//可见
    /**
     * initData sets this flag, and onVisible clears it when it fires. After that, later visibility
     * changes take the else branch in setUserVisibleHint and only pause the player view.
     */
    private var isViewCreated: Boolean = false//创建view

    private lateinit var paramAttach: ParamAttach
    override fun onDownloadSuccess(fileAbsolutePath: String) {
        paramAttach.path = fileAbsolutePath
        initPlayer()
    }

    /**
     * This covers visibility arriving after the view exists; initData covers the other order. Any
     * call that does not start playback pauses the player view, which does nothing while there is
     * no view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isViewCreated && userVisibleHint) {
            visible = true
            isViewCreated = false
            onVisible()
        } else {
            visible = false
            onInvisible()
        }
    }

    fun onInvisible() {
        view?.findViewById<PlayerView>(R.id.k_player_view)?.onPause()
    }

    fun onVisible() {
        // A missing argument falls back to a ParamAttach built from three empty strings.
        paramAttach = arguments?.getParcelable<ParamAttach>(ARG_ATTACH) ?: ParamAttach("", "", "")
        initPlayer()
    }

    /**
     * If the page is already visible when its view is ready, for example the page the pager opens
     * on, playback starts here right away.
     */
    override fun initData() {
        isViewCreated = true
        if (isViewCreated && userVisibleHint) {
            visible = true
            isViewCreated = false
            onVisible()
        }
    }

    lateinit var player: Player
    /**
     * Each call creates a new Player and reassigns player.
     */
    private fun initPlayer() {
        val proxy = BaseApplication.getProxy()
        // The player is given the url returned by the proxy, not the attachment url itself.
        val proxyUrl = proxy.getProxyUrl(paramAttach.url)
        player = Player(context!!).init(ExoMediaPlayer(BaseApplication.sInstance))
        requireView().findViewById<PlayerView>(R.id.k_player_view).setPlayer(player)
        // This installs the orientation helper that onWidgetClick later uses to switch between
        // landscape and portrait.
        requireView().findViewById<PlayerView>(R.id.k_player_view).setOrientationHelper(activity, 1)
        requireView().findViewById<PlayerView>(R.id.k_player_view).setResizeMode(PlayerView.RESIZE_MODE_ZOOM)
        player.play(Uri.parse(proxyUrl))

        // Both the portrait and landscape buttons send their clicks to onWidgetClick.
        requireView().findViewById<AttachPortCtrlLayer>(R.id.k_ctrl_layer_port).initPart(R.id.part_bottom_right_ib).setOnClickListener(this)
        (requireView().findViewById<AttachLandCtrlLayer>(R.id.k_ctrl_layer_land).initPart(R.id.part_top_tv) as? TextView)?.text = paramAttach.name
        requireView().findViewById<AttachLandCtrlLayer>(R.id.k_ctrl_layer_land).initPart(R.id.land_bottom_right_ib).setOnClickListener(this)

        // A page that is set up while not visible, such as one whose download finishes off-screen,
        // is started and then paused at once.
        if (!userVisibleHint) {
            requireView().findViewById<PlayerView>(R.id.k_player_view)?.onPause()
        }
    }

    /**
     * The portrait bottom-right button switches to landscape, and the landscape one switches back
     * to portrait.
     */
    override fun onWidgetClick(view: View?) {
        super.onWidgetClick(view)
        if (view!!.id == R.id.part_bottom_right_ib) {
            requireView().findViewById<PlayerView>(R.id.k_player_view).orientationHelper.goLandscape()
        } else if (view.id == R.id.land_bottom_right_ib) {
            requireView().findViewById<PlayerView>(R.id.k_player_view).orientationHelper.goPortrait()
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<PlayerView>(R.id.k_player_view)?.onResume()

    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<PlayerView>(R.id.k_player_view)?.onPause()
    }

    override fun onDestroyView() {
        // the player view is let go with the view, which is gone by the time onDestroy runs
        view?.findViewById<PlayerView>(R.id.k_player_view)?.finish()
        super.onDestroyView()
    }

    /**
     * player is set only once initPlayer has run, so a page that never played has nothing to shut
     * down.
     */
    override fun onDestroy() {
        if (this::player.isInitialized) {
            player.shutdown()
        }
        super.onDestroy()

    }
}
