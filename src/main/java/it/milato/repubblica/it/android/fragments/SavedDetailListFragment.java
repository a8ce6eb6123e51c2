/*
 * Lists saved articles read from OrmHelper and lets the user pick several for deletion in a
 * contextual action mode. The host activity must implement SavedDetailInteractionListener and
 * SavedDetailDeleteListener, which onAttach casts it to. loadUi builds SavedDetailAdapter, which
 * draws the rows and also handles both short and long clicks. Selection is a map keyed by list
 * position that checkItem, uncheckItem and clearSelectedItem change and then hand to the adapter
 * for redrawing. The action mode starts from the menu or a long click. Its delete action passes
 * the selected items to the host, and ending the mode clears the selection.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.fragments.listeners.SavedDetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;
import it.zenvolio.library.widgets.scrollviews.SynSimpleCustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedDetailListFragment extends SynBaseFragment
{

	private SynSimpleCustomListView mList;
	private List<SavedDetail> mItems;
	private SavedDetailAdapter mAdapter;
	/**
	 * Starts true and becomes false only when loadUi finds at least one item; it gates the delete
	 * menu action.
	 */
	private Boolean mEmpty = true;
	private RelativeLayout mEmptySavedDetail;
	private View mView;
	public static String TAG = "SavedDetailFragment";

	// contestual action mode
	private TextView mActionModeTitleTv;
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode; the adapter's click
	 * handlers branch on it.
	 */
	private ActionMode mActionMode;
	/**
	 * Keys are list positions and values the item ids; getSelectedSavedDetails and the adapter
	 * read only the keys.
	 */
	private HashMap<Integer, Integer> mSelectedSavedDetails;

	private SavedDetailInteractionListener mListener;
	private SavedDetailListFragment.SavedDetailDeleteListener mSavedDetailDeleteListener;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public SavedDetailListFragment()
	{

	}

	public static SavedDetailListFragment newInstance()
	{

		SavedDetailListFragment fragment = new SavedDetailListFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created here so the map exists before any view or action mode can touch it.
		mSelectedSavedDetails = new HashMap<Integer, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_saved_detail, null);
		// Without this call onCreateOptionsMenu would not be invoked for this fragment.
		setHasOptionsMenu(true);
		loadUi();
		return mView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// If the activity lacks either interface, the ClassCastException is rethrown with the
			// activity's description.
			mListener = (SavedDetailInteractionListener) activity;
			mSavedDetailDeleteListener = (SavedDetailListFragment.SavedDetailDeleteListener) activity;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
		}
	}

	/**
	 * Runs from onCreateView, so every new view rereads all saved details from the database. A
	 * null or empty result shows the empty view and leaves the adapter with its own empty list.
	 */
	public void loadUi()
	{
		mList = (SynSimpleCustomListView) mView.findViewById(R.id.list);
		mAdapter = new SavedDetailAdapter(mView.getContext());

		// list click listener
		mList.setOnItemClickListener(mAdapter);
		mList.setOnItemLongClickListener(mAdapter);
		mList.setAdapter(mAdapter);

		mEmptySavedDetail = (RelativeLayout) mView.findViewById(R.id.emptySavedDetail);
		OrmHelper ormInstance = OrmHelper.getInstance(mView.getContext());

		// After setItems the adapter holds this same list, so a position indexes the same item in
		// both.
		mItems = ormInstance.getAllSavedDetail();

		if (mItems != null && mItems.size() > 0)
		{
			mEmpty = false;
			mAdapter.setItems(mItems);
			mEmptySavedDetail.setVisibility(View.GONE);
		}
		else
		{
			mEmptySavedDetail.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.menu_saved_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_enter_delete:
				// With no items the action is still consumed but no action mode starts.
				if (!mEmpty)
				{
					enterActionMode();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void enterActionMode()
	{
		// onItemLongClick sets mActionModeTitleTv right after this returns, so it relies on
		// onCreateActionMode having run by then.
		LayoutInflater li = LayoutInflater.from(mContext);
		getActivity().startActionMode(new SavedDetailActionModeCallBack(li));
	}

	/**
	 * Il callback per la contextual action bar. E richiama i metodi del parent
	 * activity
	 */
	public class SavedDetailActionModeCallBack implements ActionMode.Callback
	{

		private LayoutInflater mInflater;

		public SavedDetailActionModeCallBack(LayoutInflater inflater)
		{
			mInflater = inflater;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{

			switch (item.getItemId())
			{
				case R.id.action_delete:
					mSavedDetailDeleteListener.deleteSelected(getSelectedSavedDetails());
					break;
				default:
					break;
			}
			// Every action ends the mode, and onDestroyActionMode then clears the selection after
			// any delete call.
			mode.finish();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{

			mActionMode = mode;
			MenuInflater inflater = mode.getMenuInflater();
			View v = mInflater.inflate(R.layout.actionbar_titleview, null);
			mActionModeTitleTv = (TextView) v.findViewById(R.id.title);
			// The count reflects the selection at creation time, for example 0 when started from
			// the menu; the click handlers rewrite it as the selection changes.
			mActionModeTitleTv.setText(mSelectedSavedDetails.size() + " " + mContext.getString(R.string.article_to_remove));
			mode.setCustomView(v);
			inflater.inflate(R.menu.menu_actionmode_saved_detail, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// With the mode gone, short clicks open articles again.
			mActionMode = null;
			clearSelectedItem();

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// The menu is never changed after creation, so false is returned.
			return false;
		}

	}

	private List<SavedDetail> getSelectedSavedDetails()
	{
		List<SavedDetail> res = new ArrayList<SavedDetail>();
		// The order follows HashMap key iteration, not list order; each key must still be a valid
		// index into mItems.
		for (Integer position : mSelectedSavedDetails.keySet())
		{
			res.add(mItems.get(position));
		}
		return res;
	}

	private void clearSelectedItem()
	{
		// A new map is built rather than the old one cleared, and the adapter is given the new
		// reference.
		mSelectedSavedDetails = new HashMap<Integer, Integer>();
		mAdapter.setSelectedSavedDetails(mSelectedSavedDetails);
	}

	private void checkItem(int position)
	{
		mSelectedSavedDetails.put(position, mItems.get(position).id);
		mAdapter.setSelectedSavedDetails(mSelectedSavedDetails);
	}

	private void uncheckItem(int position)
	{
		mSelectedSavedDetails.remove(position);
		mAdapter.setSelectedSavedDetails(mSelectedSavedDetails);
	}

	/**
	 * Serves rows from its own mItems reference and highlights rows whose position is a key in the
	 * selection map it was last given.
	 */
	private class SavedDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{
		LayoutInflater inflater;
		List<SavedDetail> mItems;

		private HashMap<Integer, Integer> mSelectedSavedDetailInAdapter;
		Context mContext;
		/**
		 * Pixel size used for both width and height, so images are cropped to a square.
		 */
		int imageHeight;

		public SavedDetailAdapter(Context pContext)
		{
			inflater = LayoutInflater.from(pContext);
			mItems = new ArrayList<SavedDetail>();
			mSelectedSavedDetailInAdapter = new HashMap<Integer, Integer>();
			mContext = pContext;
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);
		}

		public void setItems(List<SavedDetail> pItems)
		{
			mItems = pItems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mItems.size();
		}

		@Override
		public SavedDetail getItem(int position)
		{
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the row id; selection also works by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SavedDetail savedDetail = getItem(position);

			ViewHolder holder;
			// Rows are recycled, and the ViewHolder in the tag saves repeated findViewById calls.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.entry_saved_detail, null);
				holder.imageEntry = (ImageView) convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				holder.topSeparator = convertView.findViewById(R.id.topSeparator);
				holder.checkedView = (RelativeLayout) convertView.findViewById(R.id.checked_view);
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The first row hides its top separator.
			if (position == 0)
			{
				holder.topSeparator.setVisibility(View.GONE);
			}
			else
			{
				holder.topSeparator.setVisibility(View.VISIBLE);
			}

			holder.title.setText(Html.fromHtml(savedDetail.detail.title));
			if (!TextUtils.isEmpty(savedDetail.detail.author))
			{
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(SynUtility.stripHtml(savedDetail.detail.author));
			}
			else
			{
				holder.author.setVisibility(View.GONE);
			}
			Picasso p = SynPicassoProvider.getPicasso(mContext);
			/*
			 * Immagine salvata se presente, altrimenti la prima media del dettaglio
			 */
			if (savedDetail.imageBytes == null)
			{
				holder.imageEntry.setVisibility(View.GONE);
			}
			else
			{
				holder.imageEntry.setVisibility(View.VISIBLE);
				// A non-empty byte array is decoded through Functions. An empty array falls back
				// to the first media href, and the image is hidden when there are no medias or
				// that href is blank.
				if (savedDetail.imageBytes.length > 0)
				{
					p.load(Functions.getImageFromByteArray(mContext, savedDetail.imageBytes, savedDetail.id)).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);
				}
				else
				{
					if (savedDetail.detail.medias != null)
					{
						if (savedDetail.detail.medias.size() > 0)
						{
							String url = savedDetail.detail.medias.get(0).href;
							if (!TextUtils.isEmpty(url))
							{
								p.load(url).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);
							}
							else
							{
								holder.imageEntry.setVisibility(View.GONE);
							}
						}
						else
						{
							holder.imageEntry.setVisibility(View.GONE);
						}
					}
					else
					{
						holder.imageEntry.setVisibility(View.GONE);
					}
				}
			}

			if (mSelectedSavedDetailInAdapter.containsKey(position))
			{
				holder.checkedView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the row layout the same whether or not it is
				// checked.
				holder.checkedView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder
		{
			ImageView imageEntry;
			TextView title;
			TextView author;
			View topSeparator;
			RelativeLayout checkedView;
		}

		/**
		 * Listener per il click breve sull'item
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// While the mode is active, a tap toggles the row's selection and updates the title.
			// For example, tapping one of two selected rows shows 1.
			if (mActionMode != null)
			{
				if (!mSelectedSavedDetailInAdapter.containsKey(position))
				{
					checkItem(position);
				}
				else
				{
					uncheckItem(position);
				}

				mActionModeTitleTv.setText(mSelectedSavedDetailInAdapter.size() + " " + mContext.getString(R.string.article_to_remove));
				return;
			}

			mListener.onSavedDetailInteraction(mItems.get(position));

		}

		/**
		 * Listener per il click lungo sull'item
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A long press during an active mode is not consumed and does not change the
			// selection.
			if (mActionMode != null)
				return false;

			// The mode is entered first so the title view exists before checkItem and the count
			// update.
			enterActionMode();
			checkItem(position);

			mActionModeTitleTv.setText(mSelectedSavedDetailInAdapter.size() + " " + mContext.getString(R.string.article_to_remove));

			return true;
		}

		public void setSelectedSavedDetails(HashMap<Integer, Integer> pSelectedSavedDetails)
		{
			// Holds the fragment's map by reference, so later put and remove calls on it show up
			// here without another set.
			mSelectedSavedDetailInAdapter = pSelectedSavedDetails;
			notifyDataSetChanged();
		}

	}

	public interface SavedDetailDeleteListener
	{
		/**
		 * Called from the action mode with the items selected when delete is tapped.
		 */
		public void deleteSelected(List<SavedDetail> selectedItems);
	}

}
