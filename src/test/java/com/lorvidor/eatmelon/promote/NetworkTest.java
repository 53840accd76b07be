/*
 * Calls the app's network layer directly against ApiStandIn. EncryptedNetworkCommunicator is
 * subclassed anonymously; onReturn or onError adds to a list, post sends an EncryptedReq, and the
 * test waits on the list's size. The cases are token renewal after a T0001 reply, checked by
 * counts of issued tokens and endpoint hits; a reply that is not JSON reaching onError; and a
 * LogSender record's shared device and app fields.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.network.video.one.VideoOneReq;
import com.lorvidor.eatmelon.promote.param.AppData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.param.event.PageLoadEmptyEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.api.ApiStandIn;

/** Analytics records, the token and the encryption of every API call. */
public class NetworkTest extends AppTestCase {

    @Test
    public void tokenIsRenewedOnceOnT0001AndThenReused() {
        // The same udid builds both the communicator and each request; ApiStandIn counts tokens
        // per udid.
        String udid = DeviceData.getInstance(context()).getUdid();
        final List<VideoData> replies = new ArrayList<>();
        EncryptedNetworkCommunicator<VideoData> getOne = new EncryptedNetworkCommunicator<VideoData>(udid,
                EMVolley.getInstance(context()), "http://test.api.example/api/video/get/one/", VideoData.class) {
            @Override
            public void onReturn(NetworkRsp<VideoData> rsp) {
                // Replies are kept in arrival order, so the index matches the call.
                replies.add(rsp.getData());
            }

            // Errors are not collected, so a failed call leaves replies short of the size the test
            // waits for.
            @Override
            public void onError(VolleyError error) {
            }
        };
        long vid = ApiStandIn.catalogueVids().get(3);
        getOne.post(new EncryptedReq<>(udid, new VideoOneReq(vid)));
        waitFor("a first reply", () -> replies.size() == 1);
        // the reply is decrypted into the expected type
        assertEquals(vid, replies.get(0).getVid());

        // Every token issued so far is now expired, so the next call is first answered with T0001.
        ApiStandIn.expireTokens();
        // The baselines are taken after the first call, so only the second call's effect is
        // counted.
        int issued = ApiStandIn.tokensIssued(udid);
        int hits = ApiStandIn.hits("/api/video/get/one/");
        getOne.post(new EncryptedReq<>(udid, new VideoOneReq(vid)));
        waitFor("the reply after T0001", () -> replies.size() == 2);
        assertEquals(vid, replies.get(1).getVid());
        // One new token for this udid.
        assertEquals(issued + 1, ApiStandIn.tokensIssued(udid));
        // Two hits: the refused attempt and the retry with the new token.
        assertEquals(hits + 2, ApiStandIn.hits("/api/video/get/one/"));

        // A third call must reuse the renewed token.
        getOne.post(new EncryptedReq<>(udid, new VideoOneReq(vid)));
        waitFor("the third reply", () -> replies.size() == 3);
        // Still only one new token since the baseline.
        assertEquals(issued + 1, ApiStandIn.tokensIssued(udid));
    }

    @Test
    public void replyThatIsNoJsonReachesOnError() {
        final List<VolleyError> errors = new ArrayList<>();
        String udid = DeviceData.getInstance(context()).getUdid();
        // This URL serves an image, not JSON, so the reply cannot be parsed.
        new EncryptedNetworkCommunicator<VideoData>(udid, EMVolley.getInstance(context()), "http://test.api.example/cover/1.png", VideoData.class) {
            @Override
            public void onReturn(NetworkRsp<VideoData> rsp) {
            }

            @Override
            public void onError(VolleyError error) {
                errors.add(error);
            }
        }.post(new EncryptedReq<>(udid, new VideoOneReq(1L)));
        waitFor("the error", () -> errors.size() == 1);
        // The parse failure arrives as Volley's ParseError, not as a reply.
        assertTrue(errors.get(0) instanceof ParseError);
    }

    @Test
    public void logRecordReachesTheLogServerSignedWithDeviceAndAppFields() {
        // Any event will do; this one carries the content type as its source.
        LogSender.getInstance(context()).send(new PageLoadEmptyEvent(Constants.ContentType.Comment));
        waitFor("the record", () -> !ApiStandIn.logRecords().isEmpty());
        Map<String, Object> record = ApiStandIn.logRecords().get(0);
        // Zero rejected records means the log server accepted the record's signature.
        assertEquals(0, ApiStandIn.logRejected());
        assertEquals("page_load_empty", record.get("event"));
        assertEquals(DeviceData.getInstance(context()).getUdid(), record.get("udid"));
        assertEquals(AppData.getInstance(context()).getVersionName(), record.get("vname"));
        assertEquals(context().getPackageName(), record.get("pname"));
        // The event's own fields sit under "body"; the Comment type is written there as "Comment".
        assertEquals("Comment", ((Map<?, ?>) record.get("body")).get("source"));
    }
}
