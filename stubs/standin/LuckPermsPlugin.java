// Stand-in for the LuckPerms plug-in (its API, net.luckperms:api, is the real one): registers a LuckPerms with
// LuckPermsProvider, as the plug-in does, that answers an online player's primary group from the groups given.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.Server;

public final class LuckPermsPlugin {
    private LuckPermsPlugin() {
    }

    public static void start(Server server, Map<String, String> primaryGroups) throws ReflectiveOperationException {
        // Online players missing from the map get null here, whereas real LuckPerms has a loaded
        // user for each online player.
        UserManager users = answer(UserManager.class, "getUser", args -> server.getOnlinePlayers().stream()
                .filter(player -> player.getUniqueId().equals(args[0]) && primaryGroups.containsKey(player.getName()))
                .findFirst()
                .map(player -> answer(User.class, "getPrimaryGroup", none -> primaryGroups.get(player.getName())))
                .orElse(null));
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, answer(LuckPerms.class, "getUserManager", none -> users));
        server.getPluginManager().markEnabled("LuckPerms");
    }

    private static <T> T answer(Class<T> type, String method, Function<Object[], Object> body) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, args) -> {
            if (!called.getName().equals(method)) {
                throw new UnsupportedOperationException(called.getName());
            }
            return body.apply(args);
        }));
    }
}
