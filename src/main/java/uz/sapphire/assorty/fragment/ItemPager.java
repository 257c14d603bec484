/*
 * Shows one catalog item on a page, loads its image asynchronously and keeps a local quantity
 * counter. getInstance packs the item into the fragment arguments as a Serializable. onCreateView
 * first restores the item in _init, then inflates the layout and starts the image load. The
 * progress view stays visible until the loader reports completion, when it is hidden and the
 * bitmap is shown. plus and minus change the counter and rewrite the TextView passed in, while
 * getCount and getItem let the host read the quantity and the unit price.
 */
package uz.sapphire.assorty.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.database.Shopcart;

public class ItemPager extends Fragment {
	/**
	 * Overwritten on every getInstance call, so it holds only the most recently created page.
	 */
	private static ItemPager mInstance = null;
	private View mView;
	private ImageLoaderConfiguration mConfig;
	private DisplayImageOptions mOptions;
	private ImageLoader mLoader;

	private GridAdapter.Item item;
	private Shopcart mShopcart;

	/**
	 * Quantity starts at 1; minus lets it fall to 0 but not below.
	 */
	private int count = 1;

	public static ItemPager getInstance(GridAdapter.Item item) {
		Bundle args = new Bundle();
		args.putSerializable("key", item);
		mInstance = new ItemPager();
		mInstance.setArguments(args);
		return mInstance;
	}

	private void refreshCount(TextView count) {
		count.setText("" + this.count);
	}

	public void plus(TextView count) {
		++this.count;
		refreshCount(count);
	}
	
	public int getCount() {
		return count;
	}
	
	public String getItem() {
		return item.price;
	}

	public void minus(TextView count) {
		if (this.count != 0) {
			--this.count;
			refreshCount(count);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_init();
		// Must be inflated before any findViewById call, because that helper searches inside
		// mView.
		mView = inflater.inflate(R.layout.pager_item, null);
		final ImageView mImage = (ImageView) findViewById(R.id.item_image);
		
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		mLoader.loadImage(item.image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				findViewById(R.id.progress).setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
				mImage.setImageBitmap(loadedImage);
			}
		});
		return mView;
	}

	/**
	 * Reads the item argument, which item.image in onCreateView depends on. Sets up the
	 * ImageLoader singleton with memory and disk caching, a launcher-icon stub image, power-of-two
	 * downsampling and a fade-in lasting the platform's medium animation time.
	 */
	private void _init() {
		mShopcart = new Shopcart(getActivity());
		item = (GridAdapter.Item) getArguments().getSerializable("key");
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new FadeInBitmapDisplayer(getActivity().getResources()
						.getInteger(android.R.integer.config_mediumAnimTime)))
				.build();
		mConfig = new ImageLoaderConfiguration.Builder(getActivity())
				.defaultDisplayImageOptions(mOptions).build();
		mLoader = ImageLoader.getInstance();
		mLoader.init(mConfig);
	}

	protected View findViewById(int id) {
		return mView.findViewById(id);
	}
}
