/*
 * Starts the service once, then checks it over HTTP on the local port. One test checks CORS
 * preflight and GET headers. Another writes a fake card file and photo, then compares the JSON
 * answer field by field, first with the photo and then without it. A third test checks that a
 * missing reader yields null.
 */
package com.syrirex.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainServiceTest {

    /**
     * All requests target this loopback address and port, so nothing else may hold port 8082 while
     * the tests run.
     */
    static final URI ID_CARD = URI.create("http://127.0.0.1:8082/idCard");
    static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // The tests rely on the server listening by the time Main.main returns.
        Main.main(new String[0]);
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Every request carries an Origin header so the server treats it as cross-origin and the
        // CORS response headers can be checked.
        return client.send(request.header("Origin", "http://localhost:3000").build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void otherOriginsMayCallIdCardAfterAPreflight() throws Exception {
        // The preflight asks for lowercase content-type while the filter answers Content-Type,
        // which is why the asserts below use contains rather than equality.
        HttpResponse<String> preflight = send(HttpRequest.newBuilder(ID_CARD).method("OPTIONS", HttpRequest.BodyPublishers.noBody())
                .header("Access-Control-Request-Method", "GET").header("Access-Control-Request-Headers", "content-type"));
        assertEquals(200, preflight.statusCode());
        assertEquals("*", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertTrue(preflight.headers().firstValue("Access-Control-Allow-Methods").orElse("").contains("GET"));
        assertTrue(preflight.headers().firstValue("Access-Control-Allow-Headers").orElse("").contains("Content-Type"));
        HttpResponse<String> get = send(HttpRequest.newBuilder(ID_CARD));
        assertEquals("*", get.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
    }

    @Test
    void readsTheCardOnTheReaderOrAnswersStatusZero() throws Exception {
        // This path is relative to the working directory, so the test must run from the project
        // root.
        Path card = Path.of("dll", "card.txt");
        Path photo = Files.createTempFile("photo", ".jpg");
        // The bytes begin with the JPEG start marker FF D8 and end with the end marker FF D9, with
        // filler in between.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The keys line up with the first nine entries of fields. The tenth entry, the photo path,
        // has no key and is checked as pic instead.
        String[] keys = {"name", "gender", "ethnicity", "birth", "address", "id", "issuing", "start-date", "end-date"};
        List<String> fields = Arrays.asList("张三", "男", "汉", "19900101", "北京市东城区正义路1号", "110101199001011234",
                "北京市公安局东城分局", "20100101", "20300101", photo.toString());
        try {
            Files.write(photo, jpeg);
            // The file is written in GBK, one field per line, so the Chinese text must come back
            // unchanged in the JSON.
            Files.write(card, fields, Charset.forName("GBK"));
            JSONObject answer = JSON.parseObject(send(HttpRequest.newBuilder(ID_CARD)).body());
            assertEquals(1, answer.getIntValue("status"));
            JSONObject result = answer.getJSONObject("result");
            for (int i = 0; i < keys.length; i++) {
                assertEquals(fields.get(i), result.getString(keys[i]), keys[i]);
            }
            assertEquals("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg), result.getString("pic"));
            // With the photo gone but the card file still present, the answer should keep status 1
            // and drop pic.
            Files.delete(photo);
            answer = JSON.parseObject(send(HttpRequest.newBuilder(ID_CARD)).body());
            assertEquals(1, answer.getIntValue("status"));
            assertEquals(fields.get(0), answer.getJSONObject("result").getString("name"));
            assertNull(answer.getJSONObject("result").get("pic"));
        } finally {
            // Both files are removed even on failure, so the status-0 check that follows sees no
            // card.
            Files.deleteIfExists(card);
            Files.deleteIfExists(photo);
        }
        JSONObject answer = JSON.parseObject(send(HttpRequest.newBuilder(ID_CARD)).body());
        assertEquals(0, answer.getIntValue("status"));
        assertNull(answer.get("result"));
    }

    @Test
    void answersStatusZeroWhenNoReaderWasFound() {
        IDCard idCard = new IDCard();
        // With port set to null, getInfo must return null rather than fail.
        idCard.port = null;
        assertNull(idCard.getInfo());
    }
}
