// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

import static com.galsalor.emergency.stub.server.StandInServer.fail;
import static com.galsalor.emergency.stub.server.StandInServer.ok;
import static com.galsalor.emergency.stub.server.StandInServer.pick;

import com.galsalor.emergency.stub.server.StandInState.User;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sign-in, the user's own data (info, avatar, nickname, WeChat unlink, password, verification codes) and the company info.
 */
final class AccountApi {

    private final StandInServer server;
    private final StandInState s;

    AccountApi(StandInServer server) {
        this.server = server;
        this.s = server.state;
    }

    void register() {
        server.post("user/login", this::login);
        server.auth("user/logout", (r, u) -> {
            s.tokens.remove(r.p("accessToken"));
            return ok("退出成功");
        });
        server.auth("user/info", (r, u) -> ok("成功", info(u)));
        server.get("api/user", r -> {
            User u = s.userById(r.p("userId"));
            return u == null ? fail(404, "用户不存在") : ok("成功", info(u));
        });
        server.auth("user/avatar", this::avatar);
        server.auth("user/wechat/unbind", (r, u) -> {
            u.bandWX = false;
            return ok("解除关联成功");
        });
        server.auth("user/nickname", (r, u) -> {
            if (Req.blank(r.p("nickName"))) {
                return fail(400, "昵称不能为空");
            }
            u.nickname = r.p("nickName").trim();
            return ok("修改成功");
        });
        server.auth("user/password", (r, u) -> {
            String password = r.p("password");
            if (password == null || password.length() < 6 || password.length() > 20) {
                return fail(400, "密码位数在6-20之间");
            }
            u.password = password;
            return ok("密码修改成功");
        });
        server.auth("user/code/send", this::sendCode);
        server.auth("user/code/check", (r, u) -> {
            if (u.code == null || !u.code.equals(r.p("code")) || !u.codePhone.equals(r.p("phone"))) {
                return fail(400, "验证码错误");
            }
            u.code = null;
            return ok("验证成功");
        });
        server.auth("company/about", (r, u) -> ok("成功", s.company));
    }

    private JsonObject login(Req r) {
        User u = s.userByName(r.p("loginName"));
        if (u == null) {
            return fail(404, "用户不存在");
        }
        String expected = md5(u.username + md5(u.password) + r.p("timestamp"));
        if (!expected.equalsIgnoreCase(String.valueOf(r.p("token")))) {
            return fail(403, "密码错误");
        }
        String token = s.newToken();
        s.tokens.put(token, u);
        u.uuid = r.p("uuid");
        u.registrationId = r.p("registrationId");
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok("登录成功", data);
    }

    private static JsonObject info(User u) {
        return pick(u, "userid", "username", "nickname", "phone", "bandWX", "userhead");
    }

    private JsonObject avatar(Req r, User u) {
        byte[] image = r.files.get("Image");
        if (image == null || image.length == 0) {
            return fail(400, "请选择图片");
        }
        String name = u.userid + "_" + (++u.avatarCount) + ".jpg";
        s.avatars.put(name, image);
        u.userhead = server.baseUrl() + "files/avatar/" + name;
        return ok("头像修改成功");
    }

    private JsonObject sendCode(Req r, User u) {
        String phone = r.p("phone");
        if (phone == null || !phone.equals(u.phone)) {
            return fail(400, "手机号与帐号不符");
        }
        u.codePhone = phone;
        u.code = s.digits(6);
        server.sms.send(phone, "您的验证码是 " + u.code);
        return ok("验证码已发送");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
