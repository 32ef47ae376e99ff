/*
 * Drives the confirm step for a photo that was taken or chosen. onViewCreated reads the path and
 * the camera flag from the arguments, shows the image and wires the OK and back buttons, and
 * onResume adjusts the main activity each time the screen returns. Both exits share one sequence:
 * pop the addEntry and cameraStack entries, remove a PhotoResultFragment still in top_container,
 * then ask the main activity to navigate. The path and flag fields are used by both the OK handler
 * and popBack, so onViewCreated must set them before either runs.
 */
package com.prinenor.indeemo.screens.results

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.screens.photocamera.blurcamera.PhotoBlurCameraFragment
import com.prinenor.indeemo.screens.photocamera.rotateImage
import com.prinenor.indeemo.util.UiUtils
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Previews the photo at the path given in its arguments. OK saves a rotated JPEG copy, deletes the
 * source when a camera took it and opens the new-moment flow with the copy. Back unwinds the camera stacks and opens the
 * task list detail.
 */
class PhotoResultFragment : Fragment(), DismissibleContent {
    private var photoPath: String? = null
    private var imageView: ImageView? = null
    /**
     * Nullable because the arguments may be absent, and every check compares with true, so null
     * behaves like false.
     */
    private var isCameraCaptured: Boolean? = false

    companion object {
        const val KEY_IMAGE_PATH = "com.prinenor.indeemo.key.image_path"
        const val IS_CAMERA_CAPTURED = "IS_CAMERA_CAPTURED"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_photo_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        photoPath = arguments?.getString(KEY_IMAGE_PATH)
        isCameraCaptured = arguments?.getBoolean(IS_CAMERA_CAPTURED)

        val btnOk = view.findViewById<FloatingActionButton>(R.id.btn_ok)
        // The arguments must hold KEY_IMAGE_PATH, because the non-null assertion throws without
        // it. Existence is checked here only to decide whether OK gets a listener, and the handler
        // checks it again before unwinding.
        val file = File(this.photoPath!!)
        if (file.exists()) {
            btnOk.setOnClickListener {

                // Save a rotated copy of the photo under a timestamped name
                val fileToSave = File(
                    PhotoBlurCameraFragment.getOutputDirectory(requireContext()),
                    SimpleDateFormat(
                        "yyyy-MM-dd-HH-mm-ss-SSS", Locale.US
                    ).format(System.currentTimeMillis()) + ".jpg"
                )
                val fileName = fileToSave.path

                // rotateImage can return null; compress is then skipped, the new file stays empty,
                // and the length check below stops the flow.
                val bitmap = rotateImage(photoPath)
                var fos = FileOutputStream(fileName)
                // JPEG quality is 90 on the 0 to 100 scale.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                // Flushing and closing before the length check ensures the file size reflects the
                // bytes already written.
                fos.flush()
                fos.close()

                if (photoPath != null) {
                    val filePath = photoPath.toString()
                    val file = File(filePath)
                    // The stacks are unwound and the source deleted only when the source exists
                    // and the saved copy is not empty.
                    if (file.exists() && File(fileName).length() > 0) {

                        val mainFragmentManager =
                            requireActivity().supportFragmentManager

                        // With a name and POP_BACK_STACK_INCLUSIVE, each call pops down to and
                        // including the newest entry named addEntry, and pops nothing when no
                        // entry has that name. The loop repeats the call once for each entry
                        // counted beforehand.
                        var backStackEntryCount = mainFragmentManager.backStackEntryCount
                        for (i in 0 until backStackEntryCount) {
                            mainFragmentManager
                                .popBackStack(
                                    "addEntry",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                                )

                        }

                        backStackEntryCount = mainFragmentManager.backStackEntryCount

                        for (i in 0 until backStackEntryCount) {
                            mainFragmentManager
                                .popBackStack(
                                    "cameraStack",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                                )

                        }

                        // A PhotoResultFragment left in top_container after the pops is removed in
                        // its own transaction.
                        val topPreviousFragment =
                            requireActivity().supportFragmentManager.findFragmentById(R.id.top_container)
                        if (topPreviousFragment != null) {
                            if (topPreviousFragment is PhotoResultFragment) {
                                requireActivity().supportFragmentManager
                                    .beginTransaction()
                                    .remove(topPreviousFragment)
                                    .commit()

                            }

                        }

                        // A camera's source is deleted only after its copy exists, because only
                        // the copy's path is passed on; a photo picked from the gallery stays.
                        val f = File(photoPath.toString())
                        if (isCameraCaptured == true) f.delete()

                        // Hides this screen's views from accessibility services while the next
                        // screen is opened.
                        view.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

                        TweekabooApp.getInstance()
                            ?.mainActivity
                            ?.navigateNewMomentPhoto(fileToSave)

                    }
                }
            }
        } else {
            // context is null once the fragment is detached, and then no dialog is shown, but the
            // button is still disabled below.
            context?.let {
                AlertDialog.Builder(it)
                    .setCancelable(false)
                    .setTitle(R.string.error_file_is_absent)
                    .setPositiveButton(R.string.button_ok, null)
                    .create()?.show()
            }
            btnOk.isEnabled = false
        }

        val btnBack = view.findViewById<FloatingActionButton>(R.id.btn_back)
        btnBack.setOnClickListener {
            popBack()
        }

        imageView = view.findViewById<ImageView?>(R.id.photo_image_view)
        imageView?.let {
            // Glide shows the original path, not the rotated copy, scaled with fitCenter and bound
            // to this fragment's lifecycle.
            Glide.with(this)
                .load(photoPath)
                .fitCenter()
                .into(it)
        }

        TweekabooApp.getInstance()
            ?.mainActivity
            ?.supportActionBar
            ?.setTitle(getString(R.string.photo_preview_title))

        TweekabooApp.getInstance()
            ?.mainActivity
            ?.supportActionBar
            ?.show()

        // Clears the system UI flags so that the status and navigation bars show again if an
        // earlier screen hid them.
        TweekabooApp.getInstance()!!.mainActivity!!.window.decorView
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)

        view.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES

    }

    override fun onResume() {
        super.onResume()

        // Passes false to the main activity's network check setup on every resume, not only the
        // first.
        TweekabooApp
            .getInstance()
            .mainActivity
            .setupNeedCheckNetworkConnection(false)

        UiUtils.requestActionBarInitialAccessibilityFocus()

    }

    /**
     * Discards a photo the camera took, uses the same stack unwinding as the OK path, then opens
     * the task list detail with 0.
     */
    override fun popBack() {
        Log.e("", "PhotoResultFragment popBack")
        if (isCameraCaptured == true) {
            // On back only a camera capture is deleted, and a source picked from the gallery stays
            // in place.
            photoPath?.let { File(it).delete() }
        }
        val mainFragmentManager = requireActivity().supportFragmentManager

        var backStackEntryCount = mainFragmentManager.backStackEntryCount
        for (i in 0 until backStackEntryCount) {
            mainFragmentManager
                .popBackStack(
                    "addEntry",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )

        }

        backStackEntryCount = mainFragmentManager.backStackEntryCount

        for (i in 0 until backStackEntryCount) {
            mainFragmentManager
                .popBackStack(
                    "cameraStack",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )

        }

        val topPreviousFragment =
            requireActivity().supportFragmentManager.findFragmentById(R.id.top_container)
        if (topPreviousFragment != null) {
            if (topPreviousFragment is PhotoResultFragment) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .remove(topPreviousFragment)
                    .commit()

            }

        }

        // Unlike the OK path, back ends on the task list detail and passes 0.
        TweekabooApp
            .getInstance()
            .mainActivity
            .navigateToNativeTaskListDetail(0)
    }
}
