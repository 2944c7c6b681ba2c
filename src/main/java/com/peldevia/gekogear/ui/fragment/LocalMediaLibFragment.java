/*
 * Shows one category of locally stored media in a two-column grid and lets the user preview,
 * select and delete items. The media type comes from the arguments. The presenter is built with
 * this fragment as its view and is asked for the list on every resume; the list comes back through
 * onShowMedia, which refills mDatas, the list the adapter was built with. Event bus messages
 * arrive only between onStart and onStop and can toggle edit mode, start deletion, reload, or drop
 * one entry. A tap on an item opens the preview screen, or toggles its selection in edit mode.
 */
package com.peldevia.gekogear.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.model.LocalFile;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart8629.MediaStorage;
import com.peldevia.gekogear.presenter.LocalMediaPresenter;
import com.peldevia.gekogear.presenter.impl.LocalMediaView;
import com.peldevia.gekogear.ui.activity.LocalMediaPreViewActivity;
import com.peldevia.gekogear.ui.adapter.LocalMediaAdapter;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;

public class LocalMediaLibFragment extends Fragment implements IActionClickCallBack,LocalMediaView {

    /**
     * Bundle key for the media type. It is also reused as the intent extra key when the preview
     * screen is opened.
     */
    private static final String EXTRA_MEDIA_TYPE = "extra_media_type";

    /**
     * Media type read from the arguments in onCreate; it stays 0 when no arguments were set.
     * MediaFragment passes 1, 2 and 3 for its regular, emergency and photo tabs.
     */
    private int mMediaType;

    /**
     * Running count of selected items. Each toggle in onActionClick raises or lowers it, and it is
     * reset to 0 whenever edit mode is switched.
     */
    private int mSelectCount;

    RecyclerView mRecyclerView;
    private Unbinder mUnbinder;
    private LocalMediaAdapter mLocalMediaAdapter;
    /**
     * Backing list handed to the adapter. It is only cleared and refilled or edited in place,
     * never reassigned, so the adapter keeps the same list object this fragment edits.
     */
    private List<FileBean> mDatas = new ArrayList<>();

    private LocalMediaPresenter mLocalMediaPresenter;

    /**
     * The type is stored in the arguments bundle because the system re-creates the fragment
     * through the empty constructor and only the arguments carry over.
     */
    public static LocalMediaLibFragment newInstance(int type) {
        LocalMediaLibFragment fragment = new LocalMediaLibFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MEDIA_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LocalMediaLibFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mMediaType = getArguments().getInt(EXTRA_MEDIA_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_media_lib, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigns mRecyclerView through the binding class, so this has to run before the recycler
        // view is used below.
        mUnbinder = ButterKnife.bind(this, view);
        mLocalMediaAdapter = new LocalMediaAdapter(getContext(), mDatas);
        mLocalMediaAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mLocalMediaAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs before onResume, so the presenter already exists when
        // getLocalMedia first uses it.
        mLocalMediaPresenter = new LocalMediaPresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events are delivered only while
        // the fragment is started.
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentFragment().getParentFragment();

        Log.d("123->", "onResume: getLocalMedia");
        // Reloads on every resume, so files that changed while the screen was away are picked up.
        getLocalMedia();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.unregister(this);
    }

    /**
     * 获取本地相册数据
     */
    private void getLocalMedia() {
        mLocalMediaPresenter.getLocalMedia2(requireContext());
    }

    /**
     * Switches the adapter's edit mode and restarts the selection count. The select flags already
     * set on entries are left as they are.
     */
    public void setEditEnable(boolean flag) {
        mLocalMediaAdapter.setEditEnable(flag);
        mSelectCount = 0;
    }


    /**
     * Deletes the selected entries after the user confirms. It returns at once when no entry is
     * selected, so the dialog only appears with at least one item picked.
     */
    private void deleteFile() {
        int selectCount = 0;
        for (FileBean bean : mDatas) {
            if (bean.isSelect()) selectCount++;
        }

        if (selectCount == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.isDelete))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int i) {
                        d.dismiss();

                        // Below Android 11 the files are deleted directly by path. From Android 11
                        // on they are removed through their content URIs, and the list is updated
                        // only inside the callback.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            int deleteCount = 0;
                            // Removing through the iterator lets entries be dropped during the
                            // walk without a ConcurrentModificationException. Example: with five
                            // entries where the second and fourth are selected, deleteCount ends
                            // at 2 and three entries are left.
                            ListIterator<FileBean> iterator = mDatas.listIterator();
                            while (iterator.hasNext()) {
                                FileBean fileBean = iterator.next();
                                if (fileBean.isSelect()) {
                                    deleteCount++;
                                    String filePath = fileBean.getFpath();
                                    FileUtils.delete(filePath);
                                    // Also deletes the companion file whose path
                                    // MStartDv.getGpsPath derives from the media path, then posts
                                    // the removed path under tag 8.
                                    FileUtils.delete(MStartDv.getGpsPath(filePath));
                                    EventBusUtils.post(new MessageEvent(8, filePath));
                                    iterator.remove();
                                }
                            }
                            if (deleteCount > 0) {
                                mLocalMediaAdapter.notifyDataSetChanged();
                            }
                            // Posting tag 3 with false turns edit mode off. This fragment receives
                            // the event too, through onMessageEvent.
                            EventBusUtils.post(new MessageEvent(3, false));
                        } else {
                            ListIterator<FileBean> iterator = mDatas.listIterator();
                            List<Uri> uriList = new ArrayList();
                            List<String> filePathList = new ArrayList();
                            while (iterator.hasNext()) {
                                FileBean fileBean = iterator.next();
                                if (fileBean.isSelect()) {
                                    filePathList.add(fileBean.getFpath());
                                    // A selected entry without a URI still has its path recorded.
                                    // On success its companion file is deleted and its entry is
                                    // removed, even though no URI was passed for it.
                                    if (fileBean.getFileUri()!= null) uriList.add(fileBean.getFileUri());
                                }
                            }

                            // If deletion fails, the callback does nothing: the list, the
                            // selection and edit mode all stay as they were.
                            MediaStorage.INSTANCE.deleteMediaFilesByUri(requireActivity(), uriList,  new Function1<Boolean, Unit>() {
                                @Override public Unit invoke(Boolean success) {
                                    if (success) {
                                        ListIterator<String> listIterator = filePathList.listIterator();
                                        while (listIterator.hasNext()) {
                                            String filePath = listIterator.next();
                                            FileUtils.delete(MStartDv.getGpsPath(filePath));
                                            EventBusUtils.post(new MessageEvent(8, filePath));
                                            // Entries are matched by path, so every entry whose
                                            // path equals the deleted one is removed, duplicates
                                            // included.
                                            mDatas.removeIf(new Predicate<FileBean>() {
                                                @Override public boolean test(FileBean fileBean) {
                                                    return fileBean.getFpath().equals(filePath);
                                                }
                                            });
                                        }
                                        // This holds whenever at least one entry was selected when
                                        // the dialog was confirmed.
                                        if (filePathList.size() > 0) {
                                            mLocalMediaAdapter.notifyDataSetChanged();
                                        }
                                        EventBusUtils.post(new MessageEvent(3, false));
                                    }
                                    return null;
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null);

        builder.show();
    }


    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Tag 3 carries a boolean edit flag, tag 4 starts deletion, tags 7 and 9 reload the list,
        // and tag 8 removes one entry. Other tags are ignored.
        switch (event.tag) {
            case 3:
                boolean enable = (boolean) event.obj;
                setEditEnable(enable);
                break;
            case 4:
                deleteFile();
                break;
            case 7:
                getLocalMedia();
                break;
            case 8:
                // Only a LocalFile payload is handled here. Finding the entry in mDatas depends on
                // how LocalFile defines equals.
                if(event.obj instanceof LocalFile) {
                    LocalFile file = (LocalFile)event.obj;
                    if(file != null) {
                        if(mDatas.contains(file)) {
                            mDatas.remove(file);
                            mLocalMediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 9:
                mLocalMediaPresenter.getLocalMedia2(requireContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.log("本地相册::::onDestroyView");
        // Clears the bound view reference, matching the bind done in onViewCreated.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.log("本地相册::::onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.log("本地相册::::onDetach");
    }

    @Override
    public void onActionClick(int actionId, int position, Object... args) {
        // position indexes mDatas directly, so adapter positions must follow the order of the
        // list.
        FileBean bean = mDatas.get(position);
        // In edit mode a tap toggles selection and refreshes only that cell; otherwise it opens
        // the preview at the tapped position. Only action 0 is handled in either mode.
        if(mLocalMediaAdapter.isEditEnable()) {
            if(actionId == 0) {
                if(bean != null) {
                    bean.setSelect(!bean.isSelect());
                }
               // Example: selecting three items and then deselecting one leaves mSelectCount at 2.
               mSelectCount += bean.isSelect() ? 1 : -1;
                mLocalMediaAdapter.notifyItemChanged(position);
            }
        } else {
            if(actionId == 0) {
                Intent intent = new Intent(getContext(), LocalMediaPreViewActivity.class);
                intent.putExtra(LocalMediaPreViewActivity.EXTRA_CURRENT_POSITION, position);
                intent.putExtra(EXTRA_MEDIA_TYPE, mMediaType);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onShowMedia(List<FileBean> list) {
        mDatas.clear();
        mDatas.addAll(list);
        mLocalMediaAdapter.notifyDataSetChanged();
    }

    @Override
    public int showMediaType() {
        return mMediaType;
    }
}
