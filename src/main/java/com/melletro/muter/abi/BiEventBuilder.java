/*
 * getInstance, create, newEvent and builder all lead to a fresh Event. Its setters fill an ordered
 * map of fields, and report copies each field into a new BiReport sent as "bi_event". Several
 * setters share a key: setPageId and setPage write "page", setEvent, setEventId and setPriKey
 * write "event", setSecKey and setValue write "value", setTitle and setContent write "title", and
 * every set method for the clicked item writes "item". On a shared key, the later call replaces
 * the earlier value.
 */
package com.melletro.muter.abi;

import android.content.Context;

import com.example.bytedancebi.BiReport;

import java.util.LinkedHashMap;
import java.util.Map;

/** The in-house event reports (ids of page, event, slot, value ...), sent through {@link BiReport}. */
public class BiEventBuilder {
    /**
     * The builder has no fields; each event's data lives in its own Event object.
     */
    private static final BiEventBuilder INSTANCE = new BiEventBuilder();

    public static BiEventBuilder getInstance() {
        return INSTANCE;
    }

    public static BiEventBuilder create() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    public Event builder() {
        return new Event();
    }

    /** One event: each setter names a field; report and send hand it to BI. */
    public static class Event {
        /**
         * LinkedHashMap keeps the order in which keys were first put. Replacing a value keeps the
         * key at its first position, so fields reach BiReport in the order they were first set.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        private Event put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public Event setPageId(int page) {
            return put("page", page);
        }

        public Event setPage(int page) {
            return put("page", page);
        }

        public Event setModule(int module) {
            return put("module", module);
        }

        public Event setAction(int action) {
            return put("action", action);
        }

        public Event setEvent(int event) {
            return put("event", event);
        }

        public Event setEventId(int event) {
            return put("event", event);
        }

        public Event setPriKey(int key) {
            return put("event", key);
        }

        public Event setSecKey(int key) {
            return put("value", key);
        }

        public Event setValue(int value) {
            return put("value", value);
        }

        public Event setSlot(int slot) {
            return put("slot", slot);
        }

        public Event setInfo(String info) {
            return put("info", info);
        }

        public Event withoutInfo() {
            fields.remove("info");
            return this;
        }

        public Event setTitle(String title) {
            return put("title", title);
        }

        public Event setContent(String content) {
            return put("title", content);
        }

        public Event setExtra(Object extra) {
            return put("extra", extra);
        }

        public Event setParams(Object params) {
            return put("params", params);
        }

        /**
         * Adds "force" = true as an ordinary field that is passed on with the rest.
         */
        public Event setForceReport() {
            return put("force", true);
        }

        /** The clicked item of a page. */
        public Event setClick() {
            return put("item", "click");
        }

        public Event setSource() {
            return put("item", "source");
        }

        public Event setAdded() {
            return put("item", "added");
        }

        public Event setAbout() {
            return put("item", "about");
        }

        public Event setUserInfo() {
            return put("item", "user_info");
        }

        public Event setLogin() {
            return put("item", "login");
        }

        public Event setVip() {
            return put("item", "vip");
        }

        /**
         * Returns the same object, so the event can still be changed after build.
         */
        public Event build() {
            return this;
        }

        /**
         * The context is not used. Each call makes a new BiReport, so the same event can be sent
         * more than once.
         */
        public void report(Context context) {
            BiReport report = BiReport.create();
            for (Map.Entry<String, Object> e : fields.entrySet()) report.putKey(e.getKey(), e.getValue());
            report.apply("bi_event");
        }

        public void send(Context context) {
            report(context);
        }
    }
}
