/*
 * Base URLs for admin uploads on the live and staging servers, plus a photo folder segment.
 */
package uz.sapphire.assorty.constant;

public interface Constants {
	String IMAGE_URL = "http://catalog.example/uploads/admin/";
	String TEST_IMAGE_URL = "http://staging.catalog.example/uploads/admin/";
	String LIVE_IMAGE_URL = "http://catalog.example/uploads/admin/";
	String PHOTO = "photo/";
}
