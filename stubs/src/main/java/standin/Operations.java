// Stand-in for the platform's operation pipeline, driven by operations.properties: the validators
// and services listed for <form>.<op> run in order, then the operation's own effect (save, a status
// change, delete, or a push to another form).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class Operations {
    private static final Properties PLUGINS = new Properties();

    static {
        try (InputStream in = Operations.class.getResourceAsStream("/operations.properties")) {
            PLUGINS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static OperationResult run(String operation, String form, DynamicObject[] records) {
        OperationResult result = new OperationResult();
        List<ExtendedDataEntity> entities = new ArrayList<>();
        for (DynamicObject record : records) {
            entities.add(new ExtendedDataEntity(record));
        }
        String key = form + "." + operation;
        // The stored records change right away. Nothing rolls back a save that an earlier service
        // made when a later plug-in throws, unlike the platform, which runs an operation's writes
        // in a database transaction.
        for (String className : PLUGINS.getProperty(key, "").split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            Object plugin = newInstance(className.trim());
            if (plugin instanceof AbstractTmcBizOppValidator) {
                List<Tuple<ExtendedDataEntity, String>> messages = ((AbstractTmcBizOppValidator) plugin)
                        .getErrorMessage(entities.toArray(new ExtendedDataEntity[0]));
                for (Tuple<ExtendedDataEntity, String> message : messages) {
                    DynamicObject record = message.item1.getDataEntity();
                    String billNo = record.getString("billno").isEmpty() ? record.getString("number") : record.getString("billno");
                    result.getMessages().add(billNo + ": " + message.item2);
                    entities.remove(message.item1);
                }
            } else {
                AbstractTmcBizOppService service = (AbstractTmcBizOppService) plugin;
                service.setOperationResult(result);
                service.beforeProcess(entities);
                service.process(entities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new));
            }
        }
        DynamicObject[] left = entities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        String status = "submit".equals(operation) ? "B" : "audit".equals(operation) ? "C" : "unaudit".equals(operation) ? "A" : null;
        if (status != null) {
            for (DynamicObject record : left) {
                record.set("billstatus", status);
            }
        }
        if (status != null || "save".equals(operation)) {
            Store.save(left);
        } else if ("delete".equals(operation)) {
            Store.delete(form, entities.stream().map(e -> e.getDataEntity().getPkValue()).collect(Collectors.toList()));
        } else if (PLUGINS.containsKey(key + ".push")) {
            push(key, form, left);
        }
        return result;
    }

    /** Each source bill gives a target bill with its header fields and the mapped ones, and a link. */
    private static void push(String key, String form, DynamicObject[] sources) {
        String target = PLUGINS.getProperty(key + ".push");
        for (DynamicObject source : sources) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(target);
            source.getValues().forEach((name, value) -> {
                if (!(value instanceof DynamicObjectCollection) && !"id".equals(name)
                        && !"billno".equals(name) && !"billstatus".equals(name)) {
                    bill.set(name, value);
                }
            });
            for (String name : PLUGINS.stringPropertyNames()) {
                if (name.startsWith(key + ".push.")) {
                    bill.set(name.substring(key.length() + 6), source.get(PLUGINS.getProperty(name).trim()));
                }
            }
            bill.set("billstatus", "A");
            bill.set("billno", CodeRuleServiceHelper.isExist(target, bill, null)
                    ? CodeRuleServiceHelper.getNumber(target, bill, null) : source.getString("billno"));
            Store.save(bill);
            DynamicObject link = BusinessDataServiceHelper.newDynamicObject("standin_botplink");
            link.set("srcentity", form);
            link.set("srcid", source.getPkValue());
            link.set("tgtentity", target);
            link.set("tgtid", bill.getPkValue());
            Store.save(link);
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create plug-in " + className, e);
        }
    }
}
