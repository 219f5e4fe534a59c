/*
 * Stand-in for the app's chat server: a small socket.io 1.7.4 server that keeps accounts,
 * sessions, chats and messages in memory and answers the app's events from that state.
 * Usage: node server.js [port]   (0 or none: a free port; the port is printed on the first line)
 */
var http = require('http');
var crypto = require('crypto');

var server = http.createServer();
var io = require('socket.io')(server, {maxHttpBufferSize: 10e6});

var accounts = [];   // {id, tenkh, email, password, avatar}
var sessions = {};   // session -> account
var chats = [];      // {id, khachhang1, khachhang2}
var messages = [];   // {id, privatechat_id, khachhang_id, noidung, data, thoigian, loai_id, status}

function account(id) {
  return accounts.find(function (a) { return a.id === id; });
}

function member(c, id) {
  return c.khachhang1 === id || c.khachhang2 === id;
}

function chatRow(c) {
  var a = account(c.khachhang1), b = account(c.khachhang2);
  return {id: c.id, khachhang1: c.khachhang1, khachhang2: c.khachhang2,
    tenkh1: a.tenkh, tenkh2: b.tenkh, hinh1: a.avatar, hinh2: b.avatar};
}

// A socket answers for the account that last logged in or sent a session through it.
function attach(socket, acc) {
  if (socket.account === acc) return;
  if (socket.account) socket.leave('kh' + socket.account.id);
  socket.account = acc;
  socket.join('kh' + acc.id);
}

io.on('connection', function (socket) {
  socket.on('client-gui-dangky', function (d) {
    var ok = !accounts.some(function (a) { return a.email === d.email; });
    if (ok) {
      accounts.push({id: accounts.length + 1, tenkh: d.tenkh, email: d.email,
        password: d.password, avatar: d.avatar});
    }
    socket.emit('server-gui-ketquadangky', {noidung: String(ok)});
  });

  socket.on('client-gui-taikhoan', function (d) {
    var acc = accounts.find(function (a) { return a.email === d.email && a.password === d.password; });
    var session = crypto.randomBytes(16).toString('hex');
    if (!acc) return socket.emit('server-gui-KetQuaDangNhap', {noidung: 'false', session: session});
    sessions[session] = acc;
    attach(socket, acc);
    socket.emit('server-gui-KetQuaDangNhap', {noidung: 'true', session: session,
      khachhang_id: acc.id, tenkh: acc.tenkh, email: acc.email, avatar: acc.avatar});
  });

  socket.on('client-gui-session', function (session) {
    var acc = sessions[session];
    if (!acc) return socket.emit('server-gui-XacNhanSession', {noidung: 'false', session: session});
    attach(socket, acc);
    var mine = chats.filter(function (c) { return member(c, acc.id); });
    var ids = mine.map(function (c) { return c.id; });
    socket.emit('server-gui-XacNhanSession', {noidung: 'true', session: session,
      rong: String(mine.length === 0), privatechat: mine.map(chatRow),
      privatechat_detail: messages.filter(function (m) { return ids.indexOf(m.privatechat_id) >= 0; })});
  });

  socket.on('client-gui-khoiphuc', function (email) {
    var acc = accounts.find(function (a) { return a.email === email; });
    if (acc) {
      acc.password = crypto.randomBytes(4).toString('hex');
      console.log('mail to ' + email + ': your new password is ' + acc.password);
    }
    socket.emit('server-gui-ketquakhoiphuc', {noidung: String(!!acc)});
  });

  socket.on('client-gui-DoiMatKhau', function (d) {
    var acc = sessions[d.session];
    var ok = !!acc && acc.password === d.password;
    if (ok) acc.password = d.password_new;
    socket.emit('server-gui-DoiMK-ThanhCong', {noidung: String(ok), session: d.session});
  });

  socket.on('client-gui-CapNhatTaiKhoan', function (d) {
    var acc = sessions[d.session];
    if (acc) {
      acc.tenkh = d.tenkh;
      acc.avatar = d.avatar;
    }
  });

  socket.on('client-gui-timkiem', function (d) {
    var acc = sessions[d.session];
    var text = String(d.timkiem).toLowerCase();
    var found = accounts.filter(function (a) {
      return a !== acc && a.tenkh.toLowerCase().indexOf(text) >= 0;
    }).map(function (a) { return {khachhang_id: a.id, tenkh: a.tenkh, avatar: a.avatar}; });
    socket.emit('server-gui-KetQuaTimKiem', found.length ? {kttimkiem: 'true', noidung: found} : {kttimkiem: 'false'});
  });

  socket.on('client-gui-tinnhan', function (d) {
    var acc = sessions[d.session];
    if (!acc) return;
    attach(socket, acc);
    var other = Number(d.nguoinhan_id);
    var chat = chats.find(function (c) {
      return member(c, acc.id) && (d.privatechat_id === '0' ? member(c, other) : c.id === Number(d.privatechat_id));
    });
    if (!chat) {
      if (d.privatechat_id !== '0' || !account(other)) return;
      chat = {id: chats.length + 1, khachhang1: acc.id, khachhang2: other};
      chats.push(chat);
    }
    var m = {id: messages.length + 1, privatechat_id: chat.id, khachhang_id: acc.id,
      noidung: d.noidung, data: d.data || Buffer.alloc(0), thoigian: new Date().toISOString(),
      loai_id: d.loai_id, status: '1'};
    messages.push(m);
    io.to('kh' + chat.khachhang1).to('kh' + chat.khachhang2).emit('server-gui-tinnhan', {privatechat: chatRow(chat), tinnhan: m});
  });

  socket.on('client-typing', function () {});
});

server.listen(Number(process.argv[2] || 0), '127.0.0.1', function () {
  console.log(server.address().port);
});
