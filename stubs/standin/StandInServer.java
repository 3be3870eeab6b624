/*
 * A plain stand-in for the Minecraft dedicated server and its mod loader, which can't be had here.
 * It loads the mod as the server would, keeps a list of joined players and takes typed console
 * commands; there is no world, network or game beyond that.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import dorlario.hardcoreplus.HardcorePlus;
import dorlario.hardcoreplus.ServerAdapter;

public final class StandInServer implements ServerAdapter {
    private final Path runDir;
    private final PrintStream console;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final List<String> players = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private String levelName;
    private boolean hardcore;
    private long worldLoadedAt;

    public StandInServer(Path runDir, PrintStream console) {
        this.runDir = runDir;
        this.console = console;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new StandInServer(Path.of(args.length > 0 ? args[0] : "."), System.out).run(System.in);
    }

    /**
     * Starts the mod, loads the world and runs the main thread until the server stops.
     */
    public void run(InputStream input) throws IOException, InterruptedException {
        Files.createDirectories(runDir);
        HardcorePlus.onServerStarting(this);
        loadWorld();
        Thread reader = new Thread(() -> readConsole(new InputStreamReader(input)), "console");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            tasks.take().run();
        }
    }

    private void loadWorld() throws IOException {
        Properties props = new Properties();
        Path propsFile = runDir.resolve("server.properties");
        if (Files.exists(propsFile)) {
            try (Reader in = Files.newBufferedReader(propsFile)) {
                props.load(in);
            }
        }
        levelName = props.getProperty("level-name", "world");
        hardcore = Boolean.parseBoolean(props.getProperty("hardcore", "false"));
        Path levelDat = runDir.resolve(levelName).resolve("level.dat");
        if (!Files.exists(levelDat)) {
            Files.createDirectories(levelDat.getParent());
            // Only an empty level.dat is created here, whereas a real dedicated server generates
            // the world and writes level.dat as NBT data, so in this stub the file's existence
            // alone marks a world as not fresh.
            Files.createFile(levelDat);
        }
        worldLoadedAt = System.currentTimeMillis();
        console.println("Loaded world " + levelName + " (hardcore: " + hardcore + ")");
    }

    private void readConsole(Reader input) {
        try (BufferedReader in = new BufferedReader(input)) {
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.trim();
                executeOnMainThread(() -> runCommand(command));
            }
        } catch (IOException e) {
            console.println("Console closed: " + e.getMessage());
        }
        stopServer(true);
    }

    private void runCommand(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    players.add(words[1]);
                    console.println(words[1] + " joined the game");
                }
                case "kill" -> die(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), words[5], String.join(" ", Arrays.copyOfRange(words, 6, words.length)));
                case "hardcoreplus" -> {
                    switch (words[1]) {
                        case "reset" -> HardcorePlus.reset(this, "console");
                        case "masskill" -> HardcorePlus.masskill(this, "console");
                        default -> console.println("Unknown command: " + line);
                    }
                }
                case "stop" -> stopServer(false);
                default -> console.println("Unknown command: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            console.println("Cannot read command: " + line);
        }
    }

    private void die(String name, double x, double y, double z, String dimension, String cause) {
        HardcorePlus.onPlayerDeath(this, name, cause, dimension, name, x, y, z, levelName,
                System.currentTimeMillis() - worldLoadedAt);
    }

    @Override
    public boolean isDedicated() {
        // Fixed to true in this stub, whereas in Minecraft only a dedicated server returns true
        // and an integrated single-player server returns false.
        return true;
    }

    @Override
    public boolean isHardcore() {
        return hardcore;
    }

    @Override
    public Path getRunDirectory() {
        return runDir;
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public List<String> getPlayerNames() {
        return new ArrayList<>(players);
    }

    @Override
    public void killAllPlayers() {
        for (String name : players) {
            // Every player dies at 0,0,0 in the overworld with cause Killed, unlike the game,
            // where a killed player dies where they stand.
            die(name, 0, 0, 0, "minecraft:overworld", "Killed");
        }
    }

    @Override
    public void stopServer(boolean delayed) {
        if (delayed) {
            tasks.add(() -> stopServer(false));
            return;
        }
        console.println("Stopping the server");
        running = false;
    }

    @Override
    public void executeOnMainThread(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void broadcastPlainMessage(String message) {
        console.println("[Server] " + message);
    }

    @Override
    public void broadcastFormattedDeathMessage(String playerName, String deathCause, String dimension, int livesLeft) {
        console.println("[Death] " + playerName + ": " + deathCause + " in " + dimension + ", lives left: " + livesLeft);
    }

    @Override
    public void broadcastFormattedCommandRestart(String commandDisplay, int secondsLeft) {
        console.println("[Server] " + commandDisplay + ": the server restarts in " + secondsLeft + " seconds");
    }

    @Override
    public void broadcastCountdown(int secondsLeft) {
        console.println("[Server] Restart in " + secondsLeft + "...");
    }

    @Override
    public String getDimensionId(Object world) {
        return world == null ? "unknown" : world.toString();
    }

    @Override
    public String getDeathMessage(Object player, Object source) {
        // Returns the source's text as is, whereas the game builds a localized death message from
        // the damage source and the player.
        return source == null ? "died" : source.toString();
    }
}
