// Stand-in for the platform's host: loads a JSON data file into the store, runs one operation on
// records by id (or one upgrade service), then prints the result and the whole store as JSON.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Host {
    private final Map<String, DynamicObject> records = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || (!"upgrade".equals(args[1]) && args.length < 4)) {
            System.err.println("usage: Host <data.json> <form> <operation> <id>...  |  Host <data.json> upgrade <class>");
            System.exit(2);
        }
        new Host().load(args[0]);
        if ("upgrade".equals(args[1])) {
            String className = args[2].contains(".") ? args[2] : "kd.tmc.tmbrm.business.upgrade." + args[2];
            IUpgradeService service = (IUpgradeService) Class.forName(className).getDeclaredConstructor().newInstance();
            // The upgrade service gets null for the version, iteration, database key and SQL file
            // name, whereas the platform's upgrade passes real values for each, so a service that
            // reads them behaves differently here.
            System.out.println("result: " + service.afterExecuteSqlWithResult(null, null, null, null));
        } else {
            Object[] ids = Arrays.stream(args, 3, args.length).map(Long::valueOf).toArray();
            OperationResult result = OperationServiceHelper.executeOperate(args[2], args[1], ids, OperateOption.create());
            System.out.println("success: " + result.isSuccess());
            result.getMessages().forEach(m -> System.out.println("message: " + m));
        }
        System.out.println(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(storeJson()));
    }

    /** Loads an object of form name -> list of records into the store. */
    public void load(String file) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // A key whose value is no list, such as a "//" comment, holds no records.
        List<Map.Entry<String, JsonElement>> forms = data.entrySet().stream()
                .filter(form -> form.getValue().isJsonArray()).collect(Collectors.toList());
        List<DynamicObject> loaded = new ArrayList<>();
        for (Map.Entry<String, JsonElement> form : forms) {
            for (JsonElement record : form.getValue().getAsJsonArray()) {
                JsonElement id = record.getAsJsonObject().get("id");
                loaded.add(reference(form.getKey(), id == null ? null : id.getAsLong()));
            }
        }
        int index = 0;
        for (Map.Entry<String, JsonElement> form : forms) {
            for (JsonElement record : form.getValue().getAsJsonArray()) {
                fill(loaded.get(index++), record.getAsJsonObject());
            }
        }
        Store.save(loaded.toArray(new DynamicObject[0]));
    }

    private DynamicObject reference(String form, Long id) {
        if (id == null) {
            return new DynamicObject(DynamicObjectType.of(form));
        }
        return records.computeIfAbsent(form + "#" + id, k -> {
            DynamicObject record = new DynamicObject(DynamicObjectType.of(form));
            record.set("id", id);
            return record;
        });
    }

    private void fill(DynamicObject record, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonArray()) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(field.getKey());
                value.getAsJsonArray().forEach(row -> fill(rows.addNew(), row.getAsJsonObject()));
            } else if (value.isJsonObject()) {
                JsonObject ref = value.getAsJsonObject();
                record.set(field.getKey(), reference(ref.get("ref").getAsString(), ref.get("id").getAsLong()));
            } else if (value.isJsonPrimitive()) {
                record.set(field.getKey(), primitive(value.getAsJsonPrimitive()));
            }
        }
    }

    private static Object primitive(JsonPrimitive value) {
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            String text = value.getAsString();
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : new BigDecimal(text);
        }
        return value.getAsString();
    }

    private static JsonObject storeJson() {
        JsonObject store = new JsonObject();
        Store.forms().forEach((form, byId) -> {
            JsonArray list = new JsonArray();
            byId.values().forEach(record -> list.add(toJson(record)));
            store.add(form, list);
        });
        return store;
    }

    private static JsonElement toJson(DynamicObject record) {
        JsonObject json = new JsonObject();
        record.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                JsonArray rows = new JsonArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                json.add(name, rows);
            } else if (value instanceof DynamicObject) {
                JsonObject ref = new JsonObject();
                ref.addProperty("ref", ((DynamicObject) value).getDataEntityType().getName());
                ref.addProperty("id", (Number) ((DynamicObject) value).getPkValue());
                json.add(name, ref);
            } else if (value instanceof Number) {
                json.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                json.addProperty(name, (Boolean) value);
            } else if (value != null) {
                json.addProperty(name, value.toString());
            }
        });
        return json;
    }
}
