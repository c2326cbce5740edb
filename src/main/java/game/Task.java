/*
 * Loads task definitions from task.xml into a static table keyed by id. It also decides whether a
 * task can be turned in and applies the rewards to MapScene's hero. A task is ready when the hero
 * holds enough of a required item, or when the progress counter in enemyInfo[4] reaches the target
 * in enemyInfo[3]; once ready, it stays ready. claimReward takes the required item, pays the gold
 * and reward items, and marks the task finished.
 */
package game;

import app.j2me.game.Animation;
import java.util.Hashtable;

/**
 * 任务类 — 表示一个游戏任务，包含任务信息和完成逻辑
 */
public final class Task {

    public String id;
    public String name;
    public String description;
    public boolean finished = false;
    /**
     * Cached by isReady. Once true, it is returned without checking again.
     */
    public boolean rewardReady = false;
    /**
     * Holds the item id and then the required count.
     */
    private int[] requiredItem;
    /**
     * Holds five strings. The first is blanked for "-" or "all", index 3 is the target count, and
     * index 4 is the progress counter, which starts at "0".
     */
    public String[] enemyInfo;
    private int money;
    /**
     * A flat list of pairs: item id, then count.
     */
    private int[] rewardItems;

    public static Hashtable tasks;

    /**
     * Loads only while the table is null. The map and NPC attributes are read and then thrown
     * away. A parse error stops the loop, keeping the tasks already stored, and the load is not
     * retried because the table already exists.
     */
    public static void loadTasks() {
        if (tasks == null) {
            tasks = new Hashtable();
            try {
                XmlReader reader = new XmlReader("/task.xml");
                while (reader.findNextTag("task")) {
                    Task task = new Task();
                    task.id = reader.getAttribute("id");
                    task.name = reader.getAttribute("name");
                    task.description = reader.getAttribute("shuoming");
                    reader.getAttribute("getmap");
                    reader.getAttribute("getnpc");
                    reader.getAttribute("putmap");
                    reader.getAttribute("putnpc");
                    task.money = Integer.parseInt(reader.getAttribute("money"));

                    String[] rewardParts = Animation.split(reader.getAttribute("jldaoju"), ',');
                    if (rewardParts != null) {
                        task.rewardItems = new int[rewardParts.length];
                        for (int i = 0; i < task.rewardItems.length; i++) {
                            task.rewardItems[i] = Integer.parseInt(rewardParts[i]);
                        }
                    }

                    String[] itemParts = Animation.split(reader.getAttribute("daoju"), ',');
                    if (itemParts != null) {
                        task.requiredItem = new int[] {
                            Integer.parseInt(itemParts[0]),
                            Integer.parseInt(itemParts[1])
                        };
                    }

                    String[] enemyParts = Animation.split(reader.getAttribute("enemy"), ',');
                    if (enemyParts != null) {
                        if ("-".equals(enemyParts[0]) || "all".equals(enemyParts[0].toLowerCase())) {
                            enemyParts[0] = "";
                        }
                        task.enemyInfo = new String[] {
                            enemyParts[0], enemyParts[1], enemyParts[2], enemyParts[3], "0"
                        };
                    }

                    tasks.put(task.id, task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Task findTask(String taskId) {
        loadTasks();
        return (Task) tasks.get(taskId);
    }

    /**
     * The first equipment entry with a matching id decides the result right away, even if the task
     * also has enemyInfo. Without such an entry, the enemy counter is checked.
     */
    public static boolean isReady(Task task) {
        if (task.rewardReady) {
            return true;
        }
        int i;
        Item item;
        if (task.requiredItem != null) {
            for (i = 0; i < MapScene.hero.equipList.size(); i++) {
                item = (Item) MapScene.hero.equipList.elementAt(i);
                if (item.id == task.requiredItem[0]) {
                    task.rewardReady = item.count >= task.requiredItem[1];
                    return task.rewardReady;
                }
            }
        }
        if (task.enemyInfo != null) {
            task.rewardReady = Integer.parseInt(task.enemyInfo[4]) >= Integer.parseInt(task.enemyInfo[3]);
            return task.rewardReady;
        }
        return false;
    }

    /**
     * Does not check readiness itself. The required count is taken from the first matching entry,
     * which is removed at zero or below. Rewards are read in pairs; for example, {12,3,40,1} adds
     * 3 of item 12 and 1 of item 40.
     */
    public static void claimReward(Task task) {
        int i;
        if (task.requiredItem != null) {
            for (i = 0; i < MapScene.hero.equipList.size(); i++) {
                Item item = (Item) MapScene.hero.equipList.elementAt(i);
                if (item.id == task.requiredItem[0]) {
                    item.count -= task.requiredItem[1];
                    if (item.count <= 0) {
                        MapScene.hero.equipList.removeElementAt(i);
                    }
                    break;
                }
            }
        }

        MapScene.hero.gold += task.money;

        if (task.rewardItems != null) {
            for (i = 0; i < task.rewardItems.length; i += 2) {
                Item reward = Item.getItem(task.rewardItems[i]);
                reward.count = task.rewardItems[i + 1];
                MapScene.hero.addEquip(reward);
            }
        }

        task.finished = true;
    }
}
