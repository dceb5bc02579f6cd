// Stands in for the client-event logging service of the media library (com.opentok.clientevents
// .ClientLogger, pointed here by the Java system property opentok.logging.url): it takes the
// form-encoded client events and QoS reports POSTed to /prod/logging/ClientEvent and
// /prod/logging/ClientQos and keeps them, in the order received; a GET of the same path answers
// them as a JSON array, so a run can read them back.
const express = require('express');

module.exports = function (app) {
  const received = { ClientEvent: [], ClientQos: [] };
  Object.keys(received).forEach(function (kind) {
    const path = '/prod/logging/' + kind;
    app.post(path, express.urlencoded({ extended: false }), function (req, res) {
      received[kind].push(req.body);
      res.status(200).end();
    });
    app.get(path, function (req, res) {
      res.json(received[kind]);
    });
  });
};
