// Stand-in for the LuckPerms server plug-in (only its API is served): it answers the API calls that
// LuckPermsYardimcisi makes, from the groups given at the stand-in server's console, and registers
// itself with LuckPermsProvider as LuckPerms does when it starts (see README).
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

final class LuckPermsStandIn {

    private static final String DEFAULT_GROUP = "default";

    /** Groups given to each player, beside the primary group "default". */
    private final Map<UUID, Set<String>> groups = new ConcurrentHashMap<>();
    private final Set<String> loadedGroups = ConcurrentHashMap.newKeySet();

    private final UserManager users = proxy(UserManager.class, (method, args) ->
            method.equals("getUser") ? user((UUID) args[0]) : null);
    private final GroupManager groupManager = proxy(GroupManager.class, (method, args) ->
            method.equals("getLoadedGroups")
                    ? loadedGroups.stream().map(LuckPermsStandIn::group).collect(Collectors.toSet()) : null);
    private final LuckPerms api = proxy(LuckPerms.class, (method, args) -> switch (method) {
        case "getUserManager" -> users;
        case "getGroupManager" -> groupManager;
        default -> null;
    });

    LuckPermsStandIn() { loadedGroups.add(DEFAULT_GROUP); }

    /** "lp user <player> parent add <group>". */
    void addGroup(UUID player, String group) {
        loadedGroups.add(group);
        groups.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet()).add(group);
    }

    void register() throws ReflectiveOperationException { provider("register", LuckPerms.class).invoke(null, api); }

    void unregister() throws ReflectiveOperationException { provider("unregister").invoke(null); }

    /** LuckPermsProvider's registration methods are package-private, meant for the LuckPerms plug-in. */
    private static Method provider(String name, Class<?>... parameters) throws NoSuchMethodException {
        Method m = LuckPermsProvider.class.getDeclaredMethod(name, parameters);
        m.setAccessible(true);
        return m;
    }

    private User user(UUID id) {
        Set<InheritanceNode> nodes = groups.getOrDefault(id, Set.of()).stream()
                .map(g -> proxy(InheritanceNode.class, (method, args) -> method.equals("getGroupName") ? g : null))
                .collect(Collectors.toSet());
        return proxy(User.class, (method, args) -> switch (method) {
            case "getPrimaryGroup" -> DEFAULT_GROUP;
            case "getNodes" -> args != null && args[0] == NodeType.INHERITANCE ? nodes : null;
            default -> null;
        });
    }

    private static Group group(String name) {
        return proxy(Group.class, (method, args) -> method.equals("getName") ? name : null);
    }

    /** An implementation of the interface that answers the given calls (and Object's) and refuses every other. */
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object result = switch (method.getName()) {
                case "hashCode" -> System.identityHashCode(self);
                case "equals" -> self == args[0];
                case "toString" -> type.getSimpleName();
                default -> answer.apply(method.getName(), args);
            };
            if (result == null) {
                throw new UnsupportedOperationException(method.getName() + " is not answered by the LuckPerms stand-in");
            }
            return result;
        }));
    }
}
