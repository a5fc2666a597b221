// Stand-in for the app's REST server, which can't be had here: serves the paths of ApiInterface
// from data.json beside it, and the PNG files of img/, on this machine only (127.0.0.1).
// Start: node stubs/server.js (PORT sets the port; the app's ApiClient.BASE_URL points at 8765).
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const PORT = Number(process.env.PORT || 8765);
const PAGE_SIZE = 10;
// The viewer's list has an ad slot (null) after every AD_EVERY images.
const AD_EVERY = 3;

function reply(url, image) {
  const q = name => url.searchParams.get(name);
  const offset = Math.max(0, Number(q('offset')) || 0);
  const byId = id => data.categories.find(c => c.id === Number(id));
  const category = c => ({ id: c.id, cat_name: c.name, image_url: image(c.images[0]) });
  switch (url.pathname) {
    case '/categories':
      return { status: true, category: data.categories.slice(offset, offset + PAGE_SIZE).map(category) };
    case '/images':
    case '/all_images': {
      const c = byId(q('cat_id'));
      if (!c) return { status: false, message: 'No such category' };
      if (url.pathname === '/images') {
        return { status: true, category_data: c.images.slice(offset, offset + PAGE_SIZE).map(color => ({ image_url: image(color) })) };
      }
      const items = [];
      c.images.slice(offset).forEach((color, i) => {
        items.push({ image_url: image(color) });
        if ((i + 1) % AD_EVERY === 0) items.push(null);
      });
      return { status: true, category_data: items };
    }
    case '/dashboard':
      return {
        status: true,
        apidata: {
          category: data.recent.map(id => category(byId(id))),
          most_viewed: [category(byId(data.most_viewed))],
          movieList: data.movies.map(color => ({ movie_poster_url: image(color) })),
          birthdayList: data.birthdays.map(color => ({ imageUrl: image(color) })),
        },
      };
    case '/notifications':
      return { status: true, category: data.notifications.map(n => Object.assign(category(byId(n.id)), { cat_post_time: n.time })) };
    case '/search': {
      const term = (q('query') || '').toLowerCase();
      return { status: true, category: data.categories.filter(c => c.name.toLowerCase().includes(term)).map(category) };
    }
  }
  return null;
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://' + req.headers.host);
  const png = url.pathname.match(/^\/img\/(\w+)\.png$/);
  const file = png && path.join(__dirname, 'img', png[1] + '.png');
  if (file && fs.existsSync(file)) {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    return fs.createReadStream(file).pipe(res);
  }
  const body = reply(url, color => 'http://' + req.headers.host + '/img/' + color + '.png');
  res.writeHead(body ? 200 : 404, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body || { status: false, message: 'Not found' }));
}).listen(PORT, '127.0.0.1', () => console.log('stand-in server on http://127.0.0.1:' + PORT + '/'));
