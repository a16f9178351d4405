/*
 * Stand-in for the host platform's service lookup. It serves the internationalisation service,
 * whose enabled languages come from the setting hbjm.langs.
 */
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type != IInteService.class) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        IInteService service = () -> {
            List<EnabledLang> langs = new ArrayList<>();
            for (String number : System.getProperty(Lang.SETTING, "zh_CN").split(",")) {
                langs.add(new EnabledLang(number.trim()));
            }
            return langs;
        };
        return type.cast(service);
    }
}
