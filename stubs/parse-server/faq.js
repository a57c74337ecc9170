// The FAQ server of the help screens (the FAQ library's server cannot be had): the product's help
// articles from faq-articles.json, sent unless the client's hash says it holds them already.
import crypto from 'node:crypto';
import fs from 'node:fs';
import path from 'node:path';
import { fileURLToPath } from 'node:url';

const articlesFile = path.join(path.dirname(fileURLToPath(import.meta.url)), 'faq-articles.json');

export function attachFaq(app) {
  app.get('/faq/articles', (req, res) => {
    const articles = JSON.parse(fs.readFileSync(articlesFile, 'utf8'))[String(req.query.product || '')];
    if (!articles) {
      res.status(404).json({ error: 'unknown product' });
      return;
    }
    const text = JSON.stringify(articles);
    const hash = crypto.createHash('sha1').update(text).digest('hex');
    if (req.query.hash === hash) {
      res.json({ 'up-to-date': true });
      return;
    }
    res.json({ 'up-to-date': false, response: { hash, articles: text } });
  });
}
