/*
 * Stand-in for the game's server, for tests and the start command; not the real server.
 * The queue, watch and command websockets (Java-WebSocket servers on loopback) and the game rules
 * behind them: queue order, turns, control, claw commands, the grab result and continuing.
 * All state is GameServer's and is touched only under its lock.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class GameRooms {
    static final int OPERATE_TIME = 30;   // seconds to steer and grab
    static final int PREPARE_TIME = 10;   // seconds to take a turn
    static final int RESULT_MS = 1500;    // the claw goes down and up
    static final int IDLE_MS = 30000;     // control not used / no answer after a result

    enum State { WAIT, PLAY, GRABBING, DONE }

    static final class Round {
        final String token;
        final long uid;
        State state = State.WAIT;
        WebSocket conn;
        boolean leave;
        // Commands 3-8 the claw received in play, in order.
        final java.util.List<Integer> commands = new ArrayList<>();

        Round(String token, long uid) {
            this.token = token;
            this.uid = uid;
        }
    }

    static final class Ticket {
        final long uid;
        final GameServer.Machine m;

        Ticket(long uid, GameServer.Machine m) {
            this.uid = uid;
            this.m = m;
        }
    }

    private static final class Peer {
        final long uid;
        final GameServer.Machine m;
        final String token;

        Peer(long uid, GameServer.Machine m, String token) {
            this.uid = uid;
            this.m = m;
            this.token = token;
        }
    }

    private final GameServer gs;
    private final Ws queue, watch, cmd;
    final Map<String, Ticket> tickets = new HashMap<>();

    GameRooms(GameServer gs, int queuePort, int watchPort, int cmdPort) {
        this.gs = gs;
        queue = new Ws("queue", queuePort);
        watch = new Ws("watch", watchPort);
        cmd = new Ws("cmd", cmdPort);
    }

    void start() throws IOException {
        for (Ws w : new Ws[]{queue, watch, cmd}) {
            w.start();
            try {
                if (!w.started.await(10, TimeUnit.SECONDS) || w.failure != null) {
                    throw new IOException("websocket " + w.kind + " on port " + w.getPort() + " did not start", w.failure);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    void stop() {
        for (Ws w : new Ws[]{queue, watch, cmd}) {
            try {
                w.stop(500);
            } catch (Exception ignored) {
            }
        }
    }

    void closeAll() {
        for (Ws w : new Ws[]{queue, watch, cmd}) {
            for (WebSocket c : new ArrayList<>(w.getConnections())) c.close();
        }
    }

    String url(String kind) {
        Ws w = "queue".equals(kind) ? queue : "watch".equals(kind) ? watch : cmd;
        return "ws://127.0.0.1:" + w.getPort() + "/" + kind;
    }

    private final class Ws extends WebSocketServer {
        final String kind;
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(String kind, int port) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            this.kind = kind;
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake h) {
            synchronized (gs) {
                opened(kind, c, h.getResourceDescriptor());
            }
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            synchronized (gs) {
                closed(kind, c);
            }
        }

        @Override
        public void onMessage(WebSocket c, String message) {
            synchronized (gs) {
                message(kind, c, message);
            }
        }

        @Override
        public void onError(WebSocket c, Exception e) {
            if (c == null) {
                failure = e;
                started.countDown();
            }
        }
    }

    // {eventType, status, code, message, data} as SocketInfo reads it.
    private static void send(WebSocket c, String event, int status, int code, String message, Object data) {
        if (c == null || !c.isOpen()) return;
        c.send(GameServer.o("eventType", event, "status", status, "code", code, "message", message, "data", data).toJSONString());
    }

    // ---- machine/apply -----------------------------------------------------------------------

    JSONObject apply(GameServer.User u, GameServer.Machine m) {
        if (m.maintain) return gs.err(GameServer.MAINTAIN);
        if (u.point < m.playCost) return gs.err(GameServer.CP_NOT_ENOUGH);
        if (m.queue.contains(u.uid)) {
            for (Map.Entry<String, Ticket> e : tickets.entrySet()) {
                if (e.getValue().uid == u.uid && e.getValue().m == m) return gs.ok(e.getKey());
            }
        }
        return gs.ok(newTicket(u.uid, m));
    }

    private String newTicket(long uid, GameServer.Machine m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tickets.put(token, new Ticket(uid, m));
        return token;
    }

    // ---- sockets -----------------------------------------------------------------------------

    private void opened(String kind, WebSocket c, String resource) {
        Map<String, String> q = new HashMap<>();
        int i = resource == null ? -1 : resource.indexOf('?');
        if (i >= 0) {
            for (String pair : resource.substring(i + 1).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) q.put(pair.substring(0, e), pair.substring(e + 1));
            }
        }
        GameServer.Machine m = gs.machines.get(q.get("mid"));
        long uid;
        try {
            uid = Long.parseLong(q.get("uid"));
        } catch (NumberFormatException e) {
            uid = 0;
        }
        if (m == null) {
            send(c, "WS_CONNECT", 404, GameServer.NO_MACHINE, gs.text(GameServer.NO_MACHINE), null);
            c.close();
            return;
        }
        String token = q.get("token");
        c.setAttachment(new Peer(uid, m, token));
        if ("watch".equals(kind)) {
            m.watchers.add(c);
            send(c, "BARRAGE", 200, 0, "", GameServer.o("queueCount", m.queue.size()));
            publishUsers(m);
        } else if ("queue".equals(kind)) {
            Ticket t = token == null ? null : tickets.get(token);
            if (t == null || t.uid != uid || t.m != m) {
                refuse(c);
                return;
            }
            m.queueConns.put(uid, c);
            if (!m.queue.contains(uid) && m.offered != uid) {
                if (m.queue.isEmpty() && m.controller == 0 && m.offered == 0) m.immediate = uid;
                m.queue.add(uid);
            }
            send(c, "ORDER_SUCCESS", 200, 0, "", GameServer.o("queueCount", Math.max(0, m.queue.indexOf(uid))));
            advance(m);
            broadcast(m);
        } else {
            Round r = m.round;
            if (r == null || r.uid != uid || !r.token.equals(token)) {
                refuse(c);
                return;
            }
            r.conn = c;
        }
    }

    private void refuse(WebSocket c) {
        send(c, "WS_CONNECT", 403, GameServer.SESSION_INVALID, "token invalid", null);
        c.close();
    }

    private void closed(String kind, WebSocket c) {
        Peer p = c.getAttachment();
        if (p == null) return;
        GameServer.Machine m = p.m;
        if ("watch".equals(kind)) {
            m.watchers.remove(c);
            publishUsers(m);
        } else if ("queue".equals(kind)) {
            if (m.queueConns.get(p.uid) != c) return;
            m.queueConns.remove(p.uid);
            m.queue.remove(Long.valueOf(p.uid));
            if (m.offered == p.uid) m.offered = 0;
            advance(m);
            broadcast(m);
        } else if (m.round != null && m.round.conn == c) {
            m.round.conn = null;
        }
    }

    private void message(String kind, WebSocket c, String text) {
        Peer p = c.getAttachment();
        JSONObject j;
        try {
            j = JSON.parseObject(text);
        } catch (Exception e) {
            return;
        }
        if (p == null || j == null) return;
        if ("queue".equals(kind)) onReady(p, c, flag(j));
        else if ("cmd".equals(kind)) {
            if (j.containsKey("cmd")) onCmd(p, c, j);
            else onContinue(p, c, flag(j));
        }
    }

    // ControlReadyRequest / ContinueControlReady carry one boolean.
    private static boolean flag(JSONObject j) {
        for (String k : new String[]{"ready", "continue", "isContinue", "continueControl"}) {
            if (j.containsKey(k)) return j.getBooleanValue(k);
        }
        for (Object v : j.values()) if (v instanceof Boolean) return (Boolean) v;
        return false;
    }

    // ---- queue -------------------------------------------------------------------------------

    // Offers the turn to the first in the queue when the machine is free.
    private void advance(final GameServer.Machine m) {
        if (m.controller != 0 || m.offered != 0 || m.maintain) return;
        while (!m.queue.isEmpty()) {
            long head = m.queue.getFirst();
            WebSocket c = m.queueConns.get(head);
            if (c == null || !c.isOpen()) {
                m.queue.removeFirst();
                continue;
            }
            m.offered = head;
            final int seq = ++m.offerSeq;
            boolean no1 = m.immediate == head;
            m.immediate = 0;
            send(c, "GET_ACCESS", 200, 0, "", GameServer.o("no1", no1, "prepareTime", PREPARE_TIME));
            gs.later((PREPARE_TIME + 5) * 1000L, () -> {
                if (m.offered != 0 && m.offerSeq == seq) {
                    m.queue.remove(Long.valueOf(m.offered));
                    m.offered = 0;
                    advance(m);
                    broadcast(m);
                }
            });
            return;
        }
    }

    private void broadcast(GameServer.Machine m) {
        StringBuilder ids = new StringBuilder();
        for (Long uid : m.queue) ids.append(ids.length() > 0 ? "," : "").append(uid);
        JSONObject q = GameServer.o("uidInTurn", m.offered != 0 ? m.offered : m.controller, "queue", ids.toString());
        for (WebSocket c : m.queueConns.values()) send(c, "QUEUE_REAL_TIME", 200, 0, "", q);
        JSONObject b = GameServer.o("queueCount", m.queue.size());
        for (WebSocket c : m.watchers) send(c, "BARRAGE", 200, 0, "", b);
    }

    private void onReady(Peer p, WebSocket c, boolean ready) {
        GameServer.Machine m = p.m;
        if (m.offered != p.uid) {
            if (!ready && m.queue.remove(Long.valueOf(p.uid))) broadcast(m);
            return;
        }
        m.offered = 0;
        m.queue.remove(Long.valueOf(p.uid));
        GameServer.User u = gs.users.get(p.uid);
        if (!ready) {
            advance(m);
            broadcast(m);
            return;
        }
        if (u == null || u.point < m.playCost) {
            send(c, "GET_CONTROL", 400, GameServer.CP_NOT_ENOUGH, gs.text(GameServer.CP_NOT_ENOUGH), null);
            advance(m);
            broadcast(m);
            return;
        }
        startRound(m, u, p.token);
        send(c, "GET_CONTROL", 200, 0, "", control(m, u, p.token));
        broadcast(m);
    }

    private JSONObject control(GameServer.Machine m, GameServer.User u, String token) {
        String live = m.live ? gs.base + "/live/" + m.mid : null;
        return GameServer.o("uid", u.uid, "mid", m.mid, "token", token, "operateTime", OPERATE_TIME, "canContinue", true,
                "paidPoint", u.point, "cmdUri", url("cmd"), "cmdWs", url("cmd"),
                "playAtAlive", live == null ? "" : live + "/a.mp4", "playAtBlive", live == null ? "" : live + "/b.mp4");
    }

    // The player pays and holds the machine; unused control is taken back after IDLE_MS.
    private void startRound(final GameServer.Machine m, GameServer.User u, String token) {
        gs.credit(u, -m.playCost, "游戏消费 " + m.mid);
        m.controller = u.uid;
        m.hot++;
        publishUsers(m);
        final Round r = new Round(token, u.uid);
        m.round = r;
        gs.later(IDLE_MS, () -> {
            if (m.round == r && r.state == State.WAIT) release(m);
        });
    }

    // Test-only: another player holds the machine with a round not yet begun.
    void occupy(GameServer.Machine m, long uid) {
        m.controller = uid;
        m.round = new Round(newTicket(uid, m), uid);
        publishUsers(m);
    }

    // Test-only: the player's command socket drops.
    void dropPlayer(GameServer.Machine m) {
        if (m.round != null && m.round.conn != null) m.round.conn.close();
    }

    void release(GameServer.Machine m) {
        m.controller = 0;
        m.round = null;
        publishUsers(m);
        advance(m);
        broadcast(m);
    }

    // Who controls and who watches, as MachineUserInfo on $machine/{mid}/users.
    void publishUsers(GameServer.Machine m) {
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (WebSocket c : m.watchers) {
            Peer p = c.getAttachment();
            JSONObject u = p == null ? null : gs.playInfo(p.uid);
            if (u != null) list.add(u);
        }
        gs.publish("$machine/" + m.mid + "/users", GameServer.o("watchCount", m.watchers.size(), "watchUsers", list,
                "controlUser", gs.playInfo(m.controller)).toJSONString());
    }

    // ---- commands ----------------------------------------------------------------------------

    private void onCmd(Peer p, WebSocket c, JSONObject j) {
        final GameServer.Machine m = p.m;
        final Round r = m.round;
        int cmd = j.getIntValue("cmd");
        String data = String.valueOf(cmd);
        String token = j.getString("ctId");
        if (r == null || r.uid != p.uid || !r.token.equals(token == null ? p.token : token)) {
            send(c, "CMD_RESPONSE", 403, GameServer.SESSION_INVALID, "not in control", data);
            return;
        }
        if (cmd >= 3 && cmd <= 8 && r.state == State.PLAY) r.commands.add(cmd);
        if (cmd == 8 && m.jammed) return; // a jammed claw never answers the grab
        switch (cmd) {
            case 1:
                send(c, "CMD_RESPONSE", 200, 0, "", data);
                break;
            case 2:
                if (r.state == State.WAIT) {
                    r.state = State.PLAY;
                    // The app grabs when its countdown ends; if it never does, the claw drops anyway.
                    gs.later((OPERATE_TIME + 10) * 1000L, () -> {
                        if (m.round == r && r.state == State.PLAY) grab(m, r);
                    });
                }
                send(c, "CMD_RESPONSE", r.state == State.PLAY ? 200 : 409, 0, "", data);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                send(c, "CMD_RESPONSE", r.state == State.PLAY ? 200 : 409, 0, "", data);
                break;
            case 8:
                if (r.state == State.PLAY) {
                    grab(m, r);
                    send(c, "CMD_RESPONSE", 200, 0, "", data);
                } else {
                    send(c, "CMD_RESPONSE", 409, 0, "already grabbed", data);
                }
                break;
            default:
                send(c, "CMD_RESPONSE", 400, GameServer.BAD_PARAM, "unknown command", data);
        }
    }

    private void grab(final GameServer.Machine m, final Round r) {
        r.state = State.GRABBING;
        gs.later(RESULT_MS, () -> result(m, r));
    }

    /*
     * The rule: a forced result set by a test wins; a claw never steered (no move command) misses;
     * otherwise a player wins on this machine after winEvery - 1 misses in a row (never when
     * winEvery <= 0). Every second miss in a row is a lucky bag worth half the play cost.
     */
    private void result(final GameServer.Machine m, final Round r) {
        if (m.round != r || r.state != State.GRABBING) return;
        GameServer.User u = gs.users.get(r.uid);
        int fails = m.fails.containsKey(r.uid) ? m.fails.get(r.uid) : 0;
        boolean success;
        if (m.nextResult != null) {
            success = m.nextResult;
            m.nextResult = null;
        } else {
            boolean steered = false;
            for (int c : r.commands) steered |= c >= 3 && c <= 6;
            success = steered && m.winEvery > 0 && fails + 1 >= m.winEvery;
        }
        boolean lucky = false;
        int luckyCp = 0;
        if (success) {
            fails = 0;
        } else {
            fails++;
            if (fails % 2 == 0) {
                lucky = true;
                luckyCp = Math.max(1, m.playCost / 2);
                gs.credit(u, luckyCp, "幸运奖励 " + m.mid);
            }
        }
        m.fails.put(r.uid, fails);
        gs.recordGrab(u, m, success, r.token);
        if (success) {
            gs.publish("$machine/grab/success/barrage", GameServer.o("uid", u.uid, "nick", u.nick, "mid", m.mid,
                    "createTime", System.currentTimeMillis(), "say", "恭喜" + u.nick + "在" + m.name + "抓中了" + m.prizeName,
                    "background_color", "#FFFFFF").toJSONString());
        }
        r.state = State.DONE;
        JSONObject bag = GameServer.o("luckyGuy", lucky, "luckyCp", luckyCp,
                "luckyDesc", lucky ? "幸运奖励" + luckyCp + "CP" : "", "continuousFailCount", fails);
        send(r.conn, "GRAB_RESULT", 200, 0, "", GameServer.o("success", success, "mid", m.mid,
                "prizeName", m.prizeName, "uid", u.uid, "luckyBag", bag));
        if (r.leave) {
            release(m);
            return;
        }
        gs.later(IDLE_MS, () -> {
            if (m.round == r && r.state == State.DONE) release(m);
        });
    }

    // After a result: continue (pay again, new token) or give the machine up.
    private void onContinue(Peer p, WebSocket c, boolean go) {
        GameServer.Machine m = p.m;
        Round r = m.round;
        if (r == null || r.uid != p.uid) return;
        if (!go) {
            if (r.state == State.DONE || r.state == State.WAIT) release(m);
            else {
                r.leave = true;
                if (r.state == State.PLAY) grab(m, r);
            }
            return;
        }
        if (r.state != State.DONE) return;
        GameServer.User u = gs.users.get(p.uid);
        if (u.point < m.playCost) {
            send(c, "REGAIN_CONTROL", 400, GameServer.CP_NOT_ENOUGH, gs.text(GameServer.CP_NOT_ENOUGH), null);
            release(m);
            return;
        }
        String token = newTicket(u.uid, m);
        startRound(m, u, token);
        JSONObject d = control(m, u, token);
        d.put("paidPoint", String.valueOf(u.point));
        send(c, "REGAIN_CONTROL", 200, 0, "", d);
    }
}
