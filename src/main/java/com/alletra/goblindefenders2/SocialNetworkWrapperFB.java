/*
 * Connects native game code to the Facebook SDK for login, granted permissions, the player's
 * profile, friend lists, game requests and cached profile pictures. Native code calls the public
 * methods with a JSONObject of parameters. Results go back as named AndroidNDKHelper messages,
 * usually from asynchronous Graph API callbacks, and there are no return values. The constructor
 * must run first, since it stores the activity that the static methods GetUserInfoFacebook and
 * DeletePicture use. The activity must pass its results to onActivityResult, or the login and
 * request dialog callbacks never run.
 */
package com.alletra.goblindefenders2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.alletra.gd2utils.PictureDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkWrapperFB
{
	static String TAG = SocialNetworkWrapperFB.class.getSimpleName();
	/**
	 * Static, so the static helpers can reach the activity. Each new instance replaces the
	 * activity stored by the one before it.
	 */
	private static GoblinDefenders    m_activity;
	private static final List<String> basicPermissionsFB   = Arrays.asList("public_profile", "user_friends");
	/**
	 * Busy flags shared by every instance. A flag that is set makes GetFriendsSN return without
	 * sending a message.
	 */
	private static boolean            getFriendInviteActive = false;
	private static boolean            getFriendNotInviteActive = false;
	/**
	 * Each SDK flow registers its callback on its own manager. onActivityResult hands every result
	 * to all four managers, so each manager picks up only the results its own registered callback
	 * handles.
	 */
	private CallbackManager callbackManagerLoginRead;
	private CallbackManager callbackManagerLoginPublish;
	private CallbackManager callbackManagerSendRequest;
	private CallbackManager  callbackManagerShare;
	/**
	 * Set only by relogin. When set, the next successful permissions answer also starts the
	 * user-info flow.
	 */
	private          boolean requestGetInfoOnGotResponsePermission;

	SocialNetworkWrapperFB(GoblinDefenders activity)
	{
		// Written before anything else, because the static Graph callbacks read m_activity.
		m_activity = activity;
		requestGetInfoOnGotResponsePermission = false;
		if(FacebookSdk.isInitialized())
			Log.d("Facebook", "initialized");

		callbackManagerLoginRead = CallbackManager.Factory.create();
		callbackManagerLoginPublish = CallbackManager.Factory.create();
		callbackManagerSendRequest = CallbackManager.Factory.create();
		callbackManagerShare = CallbackManager.Factory.create();
	}

	private void requestStandartPermissions()
	{
		// The response's "data" array holds objects with "permission" and "status". Only the
		// granted names are kept, under "granted". Example: public_profile granted and
		// user_friends declined give {"granted":["public_profile"]}.
		GraphRequest.Callback callback = new GraphRequest.Callback()
		{

			@Override
			public void onCompleted(GraphResponse response)
			{
				try
				{
					JSONObject responser = response.getJSONObject();
					JSONArray responserJSONarray = new JSONArray();
					JSONArray jsonArray = responser.getJSONArray("data");
					JSONObject[] permission = new JSONObject[jsonArray.length()];
					JSONObject responseCutted = null;
					for(int i = 0; i < jsonArray.length(); i++)
					{
						permission[i] = (JSONObject)jsonArray.get(i);
						if(permission[i].getString("status").equals("granted"))
						{
							responserJSONarray.put(permission[i].getString("permission"));
						}
					}
					responseCutted = new JSONObject();
					responseCutted.put("granted", responserJSONarray);
					// Native code gets the granted list on every successful answer, whether login,
					// relogin or a logged-in check started the request.
					AndroidNDKHelper.SendMessageWithParameters("onGetPermissions", responseCutted);
					// Set by relogin; cleared here, so only the answer relogin asked for restarts the
					// user-info flow.
					if(requestGetInfoOnGotResponsePermission)
					{
						requestGetInfoOnGotResponsePermission = false;
						AndroidNDKHelper.SendMessageWithParameters("OnStartLoginSN", null);
						GetUserInfoFacebook();
					}
				} catch(Exception e)
				{
					// A failed request has no JSON object: nothing is sent.
					e.printStackTrace();
				}
			}
		};

		// Built with the current token without checking it first; every caller in this class
		// checks for a live token before calling here.
		GraphRequest permissionsRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", callback);
		permissionsRequest.executeAsync();
	}


	/**
	 * Must be called from the activity's own onActivityResult. Without it the login and
	 * GameRequestDialog callbacks never fire.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		callbackManagerLoginRead.onActivityResult(requestCode, resultCode, data);
		callbackManagerLoginPublish.onActivityResult(requestCode, resultCode, data);
		callbackManagerSendRequest.onActivityResult(requestCode, resultCode, data);
		callbackManagerShare.onActivityResult(requestCode, resultCode, data);
	}

	public void LoginSN(JSONObject params)
	{

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A missing or expired token opens the SDK login UI. A live token skips straight to the
		// same follow-up steps as a successful login.
		if(accessToken == null || accessToken.isExpired())
		{


			FacebookCallback fbcb = new FacebookCallback<LoginResult>()
			{
				@Override
				public void onSuccess(LoginResult loginResult)
				{
					// OnStartLoginSN is sent before both Graph requests, so native code hears
					// about the login before onLoginSuccessful and onGetPermissions arrive.
					AndroidNDKHelper.SendMessageWithParameters("OnStartLoginSN", null);
					GetUserInfoFacebook();
					requestStandartPermissions();
					// The callback is unregistered on success, cancel and error alike, so each
					// LoginSN call registers a fresh one.
					LoginManager.getInstance().unregisterCallback(callbackManagerLoginRead);
				}

				@Override
				public void onCancel()
				{
					AndroidNDKHelper.SendMessageWithParameters("onLoginError", null);
					LoginManager.getInstance().unregisterCallback(callbackManagerLoginRead);
				}

				@Override
				public void onError(FacebookException exception)
				{
					AndroidNDKHelper.SendMessageWithParameters("onLoginError", null);
					LoginManager.getInstance().unregisterCallback(callbackManagerLoginRead);
				}
			};


			// Registration must come before logInWithReadPermissions, since the result comes back
			// through callbackManagerLoginRead.
			LoginManager.getInstance().registerCallback(callbackManagerLoginRead, fbcb);

			LoginManager.getInstance().logInWithReadPermissions(m_activity, basicPermissionsFB);
		}
		else
		{
			// Same sequence as the onSuccess path, without the login UI.
			AndroidNDKHelper.SendMessageWithParameters("OnStartLoginSN", null);
			GetUserInfoFacebook();
			requestStandartPermissions();
		}

	}

	public void LogoutSN(JSONObject params)
	{
		LoginManager.getInstance().logOut();
	}

	public void CheckAuthSN(JSONObject params)
	{

	}

	/**
	 * Without a live token nothing happens and no message is sent. With one, the user-info flow
	 * waits until the permissions answer has been parsed.
	 */
	public void relogin()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && !accessToken.isExpired())
		{
			// If parsing the answer throws, the flag stays set and the next successful permissions
			// answer starts the user-info flow.
			requestGetInfoOnGotResponsePermission = true;
			requestStandartPermissions();
		}

	}

	public void RequestPermissionSN(JSONObject params)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Returns with no message when there is no live token.
		if(accessToken == null || accessToken.isExpired())
			return;
		String permission;
		try
		{
			permission = params.getString("permission");
			// With a live token already checked, LoginSN takes its logged-in branch: it sends
			// OnStartLoginSN and fetches user info and permissions again, with no login UI.
			LoginSN(params);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void GetUserInfoFacebook()
	{


		GraphRequest.Callback callback = new GraphRequest.Callback()
		{

			@Override
			public void onCompleted(GraphResponse response)
			{
				// Any Graph error shows the connection dialog and reports onLoginError, and
				// nothing else is sent.
				if(response.getError() != null)
				{
					m_activity.showDialog(m_activity.getString(R.string.error), m_activity.getString(R.string.check_internets));
					AndroidNDKHelper.SendMessageWithParameters("onLoginError", null);
					return;
				}
				JSONObject responser = response.getJSONObject();
				JSONObject JSONresponseCutted = new JSONObject();
				try
				{
					String uid = responser.getString("id");
					JSONresponseCutted.put("id", uid);
					JSONresponseCutted.put("name", responser.getString("name"));
					// userSex is always "0".
					JSONresponseCutted.put("userSex", "0");
					JSONresponseCutted.put("photoUrl", "http://graph.facebook.com/" + uid + "/picture?width=168&height=168");
					// The same object goes out twice, first as onLoginSuccessful and then as
					// onGotUserInfo.
					AndroidNDKHelper.SendMessageWithParameters("onLoginSuccessful", JSONresponseCutted);
					AndroidNDKHelper.SendMessageWithParameters("onGotUserInfo", JSONresponseCutted);
					String destination = "http://graph.facebook.com/" + uid + "/picture?width=168&height=168";
					try
					{
						JSONObject param = new JSONObject();
						param.put("id", uid);
						DeletePicture(param);
					} catch(JSONException e)
					{
						e.printStackTrace();
					}
					// The downloader gets the uid, the picture URL and the name of the message to
					// send when it is done.
					new PictureDownloader(m_activity).execute(new String[]{uid, destination, "onProfilePictureReady"});

				} catch(JSONException e)
				{
					e.printStackTrace();
				}

			}
		};

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/", callback);
		Bundle parameters = new Bundle();
		// The response is read only for id and name; picture is requested but the photo URL is
		// built from the uid instead.
		parameters.putString("fields", "id,name,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void PostStorySN(JSONObject params)
	{

	}

	public void PostStoryOGFB(JSONObject params) throws JSONException
	{
	}

	public void CheckIfLoggedInSN(JSONObject params)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean connected = !(accessToken == null || accessToken.isExpired());
		if(!connected)
			AndroidNDKHelper.SendMessageWithParameters("onLoginError", null);
		else
		{
			AndroidNDKHelper.SendMessageWithParameters("OnStartLoginSN", null);
			GetUserInfoFacebook();
			requestStandartPermissions();
		}
	}

	public void GetUserInfoSN(JSONObject params)
	{


	}

	public void GetUserPictureSN(JSONObject params)
	{
		try
		{
			String uid = params.getString("uid");
			PictureManager.addPicture(uid, m_activity);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void GetFriendsSN(JSONObject params)
	{
		final boolean isInvite;
		try
		{
			// The "invite" value is parsed as an integer, and anything above zero counts as
			// invite. "1" is invite and "0" is not. A non-numeric or missing value returns without
			// any message.
			int invite = Integer.parseInt(params.getString("invite"));
			isInvite = invite > 0;
		} catch(NumberFormatException | JSONException e)
		{
			e.printStackTrace();
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null)
			return;

		if(!isInvite)
		{
			// Only one non-invite fetch can be in flight. The flag is lowered in the callback, so
			// a call made before the answer arrives is dropped.
			if(getFriendNotInviteActive)
				return;
			getFriendNotInviteActive = true;
		}
		else
		{
			if(getFriendInviteActive)
				return;
		}

		// Builds an object keyed by friend uid. The value is the friend's name, or, when isInvite
		// holds and the picture is not a silhouette, an object with uid, url and name. The
		// original "invite" string is added before sending onGotFriends.
		GraphRequest.GraphJSONArrayCallback callback = new GraphRequest.GraphJSONArrayCallback()
		{

			@Override
			public void onCompleted(JSONArray responser, GraphResponse response)
			{
				// The flag is lowered first, so a parse failure below still lets the next fetch
				// through.
				if(!isInvite)
					getFriendNotInviteActive = false;
				else
					getFriendInviteActive = false;
				try
				{

					JSONObject JSONresponseCutted = new JSONObject();
					JSONArray responserJSONarray = response.getJSONObject().getJSONArray("data");
					for(int i = 0; i < responserJSONarray.length(); i++)
					{
						JSONObject friend = (JSONObject)responserJSONarray.get(i);
						String uid = friend.getString("id");
						String name = friend.getString("name");
						JSONObject picture = null;
						if(isInvite && (picture = friend.getJSONObject("picture")) != null)
						{
							picture = picture.getJSONObject("data");
							if(picture == null)
							{
								JSONresponseCutted.put(uid, name);
								continue;
							}
							if(picture.getBoolean("is_silhouette"))
							{
								JSONresponseCutted.put(uid, name);
								continue;
							}
							String urlPicture = picture.getString("url");
							picture = new JSONObject();
							picture.put("uid", uid);
							picture.put("url", urlPicture);
							picture.put("name", name);
							JSONresponseCutted.put(uid, picture);
						}
						else
							JSONresponseCutted.put(uid, name);
					}
					JSONresponseCutted.put("invite", params.getString("invite"));
					AndroidNDKHelper.SendMessageWithParameters("onGotFriends", JSONresponseCutted);
				} catch(Exception e)
				{
					// A non-invite failure shows the connection dialog and sends nothing to native
					// code. An invite failure still sends onGotFriends, holding only the "invite"
					// key.
					if(!isInvite)
					{
						e.printStackTrace();
						m_activity.showDialog(m_activity.getString(R.string.error), m_activity.getString(R.string.check_internets));
					}
					else
					{
						try
						{
							JSONObject JSONresponseCutted = new JSONObject();
							JSONresponseCutted.put("invite", params.getString("invite"));
							AndroidNDKHelper.SendMessageWithParameters("onGotFriends", JSONresponseCutted);
						} catch(JSONException e1)
						{
							e1.printStackTrace();
						}
					}
				}

			}
		};

		// Invite requests make no Graph call. They answer at once with an onGotFriends holding
		// only invite "1".
		if(isInvite)
		{
			JSONObject JSONresponseCutted = new JSONObject();
			try
			{
				JSONresponseCutted.put("invite", "1");
			} catch(JSONException e1)
			{
				e1.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("onGotFriends", JSONresponseCutted);
		}
		else
		{
			// Only this branch sets getFriendNotInviteActive, and the callback lowers it again.
			GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, callback);
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,picture{url,is_silhouette}");
			request.setParameters(parameters);
			request.executeAsync();
		}

	}

	public void RequestFriendSN(JSONObject params)
	{
		Log.d("Facebook", "GetFriendsSN");
		String title;
		String message;
		try
		{
			title = params.getString("title");
			message = params.getString("message");
		} catch(JSONException e)
		{
			e.printStackTrace();
			return;
		}

		// No callback is registered on this dialog, so native code gets no message about its
		// result.
		GameRequestDialog gameRequestDialog = new GameRequestDialog(m_activity);
		gameRequestDialog.show(new GameRequestContent.Builder()
				.setMessage(message)
				.setTitle(title)
				.setFilters(GameRequestContent.Filters.APP_NON_USERS)
				.build()
		);
	}

	public void DeleteRequestSN(JSONObject params)
	{
		final JSONObject prms = params;
		if(AccessToken.getCurrentAccessToken() == null)
			return;


		String fbid;
		try
		{
			fbid = params.getString("fbid");

			GraphRequest.Callback cb = new GraphRequest.Callback()
			{
				@Override
				public void onCompleted(GraphResponse response)
				{
					// onRequestDeleted echoes the original params back whatever the response,
					// including an error response.
					AndroidNDKHelper.SendMessageWithParameters("onRequestDeleted", prms);
				}
			};
			GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), fbid, cb).executeAsync();
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void GetAllFriendsSN(JSONObject params)
	{
	}

	public void GetFriendsInfoSN(JSONObject params)
	{
		final String userIds;
		try
		{
			JSONArray friends = (JSONArray)params.get("friends");
			// join quotes each string element, and the quotes are then removed. Example:
			// ["12","34"] joins to "12","34" and becomes 12,34.
			userIds = friends.join(",").replace("\"", "");
		} catch(JSONException e)
		{
			e.printStackTrace();
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null || accessToken.isExpired())
			return;

		GraphRequest.GraphJSONArrayCallback callback = new GraphRequest.GraphJSONArrayCallback()
		{

			@Override
			public void onCompleted(JSONArray responser, GraphResponse response)
			{
				try
				{

					JSONArray responserJSONarray = new JSONArray();
					JSONArray friendsData = response.getJSONObject().getJSONArray("data");
					// Only entries returned by the friends request whose id is in the list are
					// reported. A requested id that is not a friend is left out without notice.
					for(int i = 0; i < friendsData.length(); i++)
					{

						JSONObject friend = (JSONObject)friendsData.get(i);
						String uid = friend.getString("id");
						// Each id is compared whole, with the commas around it.
						if(!("," + userIds + ",").contains("," + uid + ","))
							continue;
						String name = friend.getString("name");

						JSONObject userInfo = new JSONObject();
						userInfo.put("name", name);
						userInfo.put("uid", uid);
						userInfo.put("userSex", "0");
						responserJSONarray.put(userInfo);
					}
					JSONObject result = new JSONObject();
					result.put("usersInfo", responserJSONarray);
					AndroidNDKHelper.SendMessageWithParameters("onGetUsersInfo", result);
				} catch(Exception e)
				{
					e.printStackTrace();
					m_activity.showDialog(m_activity.getString(R.string.error), m_activity.getString(R.string.check_internets));
				}

			}
		};

		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, callback);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture{url,is_silhouette}");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void CheckIfJoinedGroupsSN(JSONObject params)
	{
	}

	public void JoinGroupSN(JSONObject params)
	{
		Log.d("Facebook", "GetFriendsSN");
		try
		{

			String g = params.getString("group");
			JSONObject JSONresponseCutted = new JSONObject();
			JSONresponseCutted.put("group", g);
			// Echoes the group back as onJoinedGroup without calling Facebook.
			AndroidNDKHelper.SendMessageWithParameters("onJoinedGroup", JSONresponseCutted);
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void SendRequestWithDataSN(JSONObject params)
	{
		final JSONObject               prms = params;
		Log.d("Facebook", "GetFriendsSN");
		JSONArray selectedFriendsJS;
		String    title;
		String    message;
		String    bonus;
		String    isSendGift;
		try
		{
			// All five keys are required. A missing one sends onRequestCanceled and stops.
			selectedFriendsJS = (JSONArray)params.get("friends");
			title = (String)params.get("title");
			message = (String)params.get("message");
			bonus = (String)params.get("bonus");
			isSendGift = (String)params.get("isSendGift");
		} catch(JSONException e)
		{
			e.printStackTrace();
			AndroidNDKHelper.SendMessageWithParameters("onRequestCanceled", null);
			return;
		}
		// isSendGift "-1" skips the dialog and reports the request as sent straight away.
		if(isSendGift.equals("-1"))
		{
			OnRequestSent(params);
			return;
		}
		String dataString = "";
		try
		{
			// bonus and isSendGift travel with the game request as a JSON string, for example
			// {"bonus":"5","isSendGift":"1"}.
			JSONObject data = new JSONObject();
			data.put("bonus", bonus);
			data.put("isSendGift", isSendGift);
			dataString = data.toString();
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<String> selectedFriends = new ArrayList<>();
		try
		{
			for(int i = 0; i < selectedFriendsJS.length(); i++)
			{
				selectedFriends.add(selectedFriendsJS.getString(i));
			}
			// A missing enableSocialRequests is caught below and sends onRequestCanceled. Any
			// value other than "1" reports the request as sent without showing a dialog.
			String enableSocialRequests = (String)params.get("enableSocialRequests");
			if(enableSocialRequests.equals("1"))
			{
				GameRequestDialog gameRequestDialog = new GameRequestDialog(m_activity);

				gameRequestDialog.registerCallback(callbackManagerSendRequest, new FacebookCallback<GameRequestDialog.Result>()
				{

					public void onSuccess(GameRequestDialog.Result result)
					{
						String requestId = result.getRequestId();
						try
						{
							// prms is the caller's params object, so the request id is added to it
							// before it goes on to OnRequestSent.
							prms.put("fb_request_id", requestId);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							AndroidNDKHelper.SendMessageWithParameters("onRequestCanceled", null);
						}
						OnRequestSent(prms);


					}

					@Override
					public void onCancel()
					{
						AndroidNDKHelper.SendMessageWithParameters("onRequestCanceled", null);
					}

					@Override
					public void onError(FacebookException error)
					{
						AndroidNDKHelper.SendMessageWithParameters("onRequestCanceled", null);
					}
				});
				gameRequestDialog.show(new GameRequestContent.Builder()
						.setMessage(message)
						.setTitle(title)
						.setRecipients(selectedFriends)
						.setData(dataString)
						.build());
			}
			else
			{
				OnRequestSent(params);
				return;
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
			AndroidNDKHelper.SendMessageWithParameters("onRequestCanceled", null);
			return;
		}


	}

	public void OnRequestSent(JSONObject params)
	{
		try
		{
			// friends, bonus and isSendGift are required. If one is missing, the exception is only
			// logged and no onRequestSent is sent. The other keys are copied only when present.
			JSONArray selectedFriendsJS = (JSONArray)params.get("friends");
			String bonus = (String)params.get("bonus");
			String isSendGift = (String)params.get("isSendGift");

			boolean has_put = params.has("put");
			boolean has_fb_request_id = params.has("fb_request_id");

			JSONObject RequestMeta = new JSONObject();
			RequestMeta.put("selectedFriends", selectedFriendsJS);
			RequestMeta.put("bonus", bonus);
			RequestMeta.put("isSendGift", isSendGift);
			if(params.has("requestsData"))
			{
				RequestMeta.put("requestsData", (JSONArray)params.get("requestsData"));
			}

			if(params.has("title"))
				RequestMeta.put("title", (String)params.get("title"));
			if(params.has("message"))
				RequestMeta.put("message", (String)params.get("message"));
			if(params.has("requestStatus"))
			{
				RequestMeta.put("requestStatus",  (String)params.get("requestStatus"));
			}
			if(has_fb_request_id)
				RequestMeta.put("fb_request_id", (String)params.get("fb_request_id"));

			// Only the presence of "put" is passed on, always with the value "put".
			if(has_put)
				RequestMeta.put("put", "put");
			// isSendGift "2" marks an invite, and every other value marks a request.
			RequestMeta.put("type", (isSendGift.equals("2") ? "invite" : "request"));
			AndroidNDKHelper.SendMessageWithParameters("onRequestSent", RequestMeta);

		} catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void DeletePictureSN(JSONObject params)
	{
		DeletePicture(params);
	}


	public void CancelAllDownloadsSN(JSONObject params)
	{
		// Hands the whole cancellation to PictureManager.
		PictureManager.clear();
	}

	public void DeleteAppRequestsSN(JSONObject params)
	{
	}

	public void RequestPublishPermissionFB(JSONObject params)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("permission", "publish_actions");
			// RequestPermissionSN reads the permission only for its presence and then calls
			// LoginSN, so this does nothing without a live token.
			RequestPermissionSN(jo);
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	private static void DeletePicture(JSONObject params)
	{
		try
		{
			String id;
			id = params.getString("id");
			if(id == null)
				return;
			// The cache file is named by the id alone, directly inside the app's external files
			// directory.
			File f = new File(m_activity.getExternalFilesDir("").getAbsolutePath() + "/" + id);
			JSONObject deleteParams = new JSONObject();
			deleteParams.put("file", f.getAbsolutePath());
			// The cache path is sent to native code before the file is deleted, even when no file
			// exists.
			AndroidNDKHelper.SendMessageWithParameters("deletePicFromCache", deleteParams);
			if(f.exists())
				f.delete();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
